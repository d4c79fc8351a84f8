/*
 * Holds the one shared Logger that FloatWindow and TextViewUtil write their debug output and stack
 * traces through.
 */
package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.core.logs.Logger;

public final class AasLog {
    public static final Logger logger = new Logger("NeteaseAAS", "NeteaseAASDetail");
}
