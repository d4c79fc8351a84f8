/*
 * Entry activity that adds nothing and inherits all behaviour from WXEntry.
 */
package com.netease.tom.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

public class WXEntryActivity extends WXEntry{
}
