// Stand-in for the maker's SDK notch (display cut-out) helper (com.netease.ntunisdk.core.notches.NotchDevice).
package com.netease.ntunisdk.core.notches;

import android.content.Context;
import android.view.Window;

public class NotchDevice {
    public static final NotchDevice instance = new NotchDevice();

    public static NotchDevice getInstance(Context context) {
        return instance;
    }

    /** Device-specific notch vendors are not rebuilt: reports no notch. */
    public int getNotchHeightImpl(Context context, Window window) {
        return 0;
    }
}
