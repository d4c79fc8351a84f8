// Stand-in for the maker's plugin SDK handler type (com.netease.ntunisdk.ngplugin.common.PluginHandler).
package com.netease.ntunisdk.ngplugin.common;

/**
 * Only held and handed back by callers; no member of it is called.
 */
public interface PluginHandler {
}
