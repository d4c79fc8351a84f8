package com.netease.mpay.auth;

import android.app.Activity;

/**
 * Stands in for the sign-in SDK's DouYinHandlerActivity (a plain Activity here).
 */
public class DouYinHandlerActivity extends Activity {
}
