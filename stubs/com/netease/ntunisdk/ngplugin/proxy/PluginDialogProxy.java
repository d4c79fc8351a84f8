// Stand-in for the maker's plugin SDK dialog base (com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy).
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Dialog;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * A plain Dialog on the given context and theme; plugin resources are not swapped in.
 */
public abstract class PluginDialogProxy extends Dialog {

    public PluginDialogProxy(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract PluginHandler getPluginHandler();
}
