// Stand-in for the maker's plugin SDK load callback (com.netease.ntunisdk.ngplugin.common.PluginCallback).
package com.netease.ntunisdk.ngplugin.common;

public interface PluginCallback {
    void onFinish();
}
