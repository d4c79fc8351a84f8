package com.netease.ntunisdk.aas;

/**
 * A listener the game may hand in; the module only keeps it.
 */
public interface OnAASHandleExtraDataListener {
}
