/*
 * Supplies fixed replace colours that NtSdkTagParser.parseColor turns into ints for links and
 * colour spans. Both getters ignore their argument and return a constant.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;

/**
 * Replace colours ("#RRGGBB") that NtSdkTagParser draws links and colour tags in. H21 is for the
 * countdown toast, H22 for dialogs. The colours are fixed; context is not read.
 */
public final class NtSdkColorReplaceFactory {

    public static final String H21 = "#FFC34D";
    public static final String H22 = "#2F7CF6";

    public static String replace2H21(Context context) {
        return H21;
    }

    public static String replace2H22(Context context) {
        return H22;
    }
}
