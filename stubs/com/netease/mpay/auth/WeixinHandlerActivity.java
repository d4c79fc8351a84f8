package com.netease.mpay.auth;

import android.app.Activity;

/**
 * Stands in for the sign-in SDK's WeixinHandlerActivity (a plain Activity here).
 */
public class WeixinHandlerActivity extends Activity {
}
