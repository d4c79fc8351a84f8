package com.netease.epay.sdk.base.ui;

import android.app.Activity;

/**
 * Stands in for the payment SDK's web page activity (the help page); shows nothing.
 */
public class WebViewActivity extends Activity {
}
