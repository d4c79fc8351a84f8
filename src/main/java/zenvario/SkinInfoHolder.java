package zenvario;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

/**
 * skinCheckInfo is built once when the class loads and never changed afterwards.
 */
public final class SkinInfoHolder {
    public static PluginHandler pluginHandler;
    public static final SkinCheckInfo skinCheckInfo;
    // Whether the plugin took the dynamic texts; set by ZenvaRio.updatePlugin.
    public static boolean dynamicResult;

    static {
        String[] strArr = {"ca095b86cafb6522b55f8526445c5898"};
        skinCheckInfo = new SkinCheckInfo(2L, "1.7.1", strArr, true);
    }
}
