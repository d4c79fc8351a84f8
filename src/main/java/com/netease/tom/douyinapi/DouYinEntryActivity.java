/*
 * Entry activity that adds nothing and inherits all behaviour from DouYinHandlerActivity.
 */
package com.netease.tom.douyinapi;

import com.netease.mpay.auth.DouYinHandlerActivity;

public class DouYinEntryActivity extends DouYinHandlerActivity {

}
