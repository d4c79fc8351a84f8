package com.netease.epay.sdk.base.util;

import android.util.Log;

/**
 * Stands in for the payment SDK's exception reporter: logs the exception with its code.
 */
public class ExceptionUtil {
    public static void handleException(Throwable e, String code) {
        Log.e("ExceptionUtil", code, e);
    }
}
