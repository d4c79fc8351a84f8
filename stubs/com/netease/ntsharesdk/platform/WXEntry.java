package com.netease.ntsharesdk.platform;

import android.app.Activity;

/**
 * Stands in for the share SDK's WeChat entry activity (a plain Activity here).
 */
public class WXEntry extends Activity {
}
