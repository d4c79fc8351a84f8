// Stand-in for the maker's plugin SDK manager (com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy).
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;

/**
 * One instance per plugin name. Plugin loading and skins are not rebuilt: resources come from the
 * app itself and the proxy activity is the activity given.
 */
public class PluginManagerProxy {
    public static final HashMap<String, PluginManagerProxy> instances = new HashMap<>();
    public final String name;

    public PluginManagerProxy(String name) {
        this.name = name;
    }

    public static synchronized PluginManagerProxy getInstance(String name) {
        PluginManagerProxy proxy = instances.get(name);
        if (proxy == null) {
            proxy = new PluginManagerProxy(name);
            instances.put(name, proxy);
        }
        return proxy;
    }

    /** The string resource, formatted with args when any are given. */
    public String getString(Context context, int resId, Object... args) {
        if (args == null || args.length == 0) {
            return context.getString(resId);
        }
        return context.getString(resId, args);
    }

    /** Nothing to load: reports the plugin ready at once. */
    public void initPlugin(Activity activity, Resources resources, String pkg, String skinPath,
                           SkinCheckInfo skinCheckInfo, PluginCallback callback) {
        callback.onFinish();
    }

    public Activity getProxyActivity(Activity activity) {
        return activity;
    }

    /** No dynamic-text server here: registers nothing and answers false. */
    public boolean registerDynamic(Activity activity, String module, String version, String gameId,
                                   DynamicTextLanguage language, Object listener) {
        return false;
    }

    /** Sounds are not played; the request is logged. */
    public void playSound(int sound) {
        Log.d("PluginManagerProxy", name + " playSound " + sound);
    }
}
