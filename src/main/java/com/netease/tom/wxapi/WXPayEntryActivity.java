/*
 * Entry activity that adds nothing and inherits all behaviour from WeixinHandlerActivity.
 */
package com.netease.tom.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXPayEntryActivity extends WeixinHandlerActivity{
}
