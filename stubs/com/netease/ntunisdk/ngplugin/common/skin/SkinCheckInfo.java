// Stand-in for the maker's plugin SDK skin check data (com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo).
package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * Holds what the caller gives: a version code and name, the accepted digests and a flag.
 */
public class SkinCheckInfo {
    public final long versionCode;
    public final String versionName;
    public final String[] digests;
    public final boolean enabled;

    public SkinCheckInfo(long versionCode, String versionName, String[] digests, boolean enabled) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.digests = digests;
        this.enabled = enabled;
    }
}
