// Stand-in for the maker's SDK logger (com.netease.ntunisdk.core.logs.Logger): writes to android.util.Log.
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.util.Log;

/**
 * d() logs under tag, detail() under detailTag; extra arguments follow the message, comma-separated.
 */
public class Logger {
    public final String tag;
    public final String detailTag;

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    /** Nothing to set up: android.util.Log needs no context. */
    public static void init(Context context) {
    }

    public void d(String msg, Object... args) {
        Log.d(tag, join(msg, args));
    }

    public void detail(String msg, Object... args) {
        Log.d(detailTag, join(msg, args));
    }

    public void logStackTrace(Throwable t) {
        Log.w(tag, t);
    }

    public static String join(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (int i = 0; args != null && i < args.length; i++) {
            sb.append(i == 0 ? " " : ", ").append(args[i]);
        }
        return sb.toString();
    }
}
