/*
 * The game shows its own real-name dialog through this single method and reports back whether it
 * opened.
 */
package com.netease.ntunisdk.aas;

/**
 * The game's real-name dialog, set through ZenvaRio.setRealNameDialog. showRealName returns
 * whether the dialog opened; only then is the module blocked.
 */
public interface RealNameDialog {
    boolean showRealName(boolean proactive, boolean refill, String msg);
}
