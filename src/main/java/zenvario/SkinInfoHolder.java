package zenvario;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

/**
 * Built once when the class loads and never changed afterwards.
 */
public final class SkinInfoHolder {
    public static PluginHandler pluginHandler;
    public static final SkinCheckInfo skinCheckInfo;

    static {
        String[] strArr = {"ca095b86cafb6522b55f8526445c5898"};
        skinCheckInfo = new SkinCheckInfo(2L, "1.7.1", strArr, true);
    }
}
