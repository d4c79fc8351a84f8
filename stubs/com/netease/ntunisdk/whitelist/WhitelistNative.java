package com.netease.ntunisdk.whitelist;

/**
 * Host side of the stand-in native library (stubs/native/whitelist.c) behind
 * WhitelistWriter's native method: loads the built library and reads back the names it kept.
 */
public class WhitelistNative {
    private static boolean loaded;

    public static synchronized void load(String path) {
        if (!loaded) {
            System.load(path);
            loaded = true;
        }
    }

    /** The names of the last call to the native method, or an empty array. */
    public static native String[] received();

    /** Forgets the kept names. */
    public static native void clear();
}
