package com.netease.ntunisdk.aas;

/**
 * A handler the game may hand in; the module only keeps it.
 */
public interface JFGasSignHandler {
}
