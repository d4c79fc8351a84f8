package com.netease.epay.sdk.base.util;

import android.content.Context;

/**
 * Stands in for the payment SDK's UI helper: dp to pixels by the display density, rounded.
 */
public class UiUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
