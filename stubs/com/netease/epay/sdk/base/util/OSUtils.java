package com.netease.epay.sdk.base.util;

import android.text.TextUtils;

/**
 * Stands in for the payment SDK's OS helper: MIUI is recognised by its version system property.
 */
public class OSUtils {
    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String name = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}
