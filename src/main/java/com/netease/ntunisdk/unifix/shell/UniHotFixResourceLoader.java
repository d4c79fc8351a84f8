/*
 * Builds a Resources object over one patch APK, using reflection on AssetManager's constructor and
 * its addAssetPath method. A successful call replaces the static resources; a failed call leaves
 * the previous value untouched.
 */
package com.netease.ntunisdk.unifix.shell;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Loads the resources of a patch APK into a new AssetManager; the Resources built on it are kept
 * in {@link #resources}.
 */
public class UniHotFixResourceLoader {
    public static Resources resources;

    /** False when the APK cannot be added as an asset path. */
    public static boolean loadResources(Context context, String apkPath) {
        try {
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            int cookie = (Integer) addAssetPath.invoke(assets, apkPath);
            // A cookie of 0 counts as failure, and resources keeps its old value.
            if (cookie == 0) {
                Log.w("UnifixToShell", "loadResources: cannot add " + apkPath);
                return false;
            }
            Resources base = context.getResources();
            // Reuses the host context's display metrics and configuration, so resource qualifiers
            // resolve as they do for the app itself.
            resources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
            return true;
        } catch (Exception e) {
            Log.w("UnifixToShell", "loadResources: " + e);
            return false;
        }
    }
}
