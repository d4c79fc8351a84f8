package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;

/**
 * Mutable holder for CountdownToastView. leftSeconds and callback are set after construction, and
 * callback may stay null.
 */
public final class ToastParams {
    public long leftSeconds;
    public ToastCallback callback;
    public final Context context;

    public ToastParams(Context context) {
        this.context = context;
    }

    public interface ToastCallback {
    }
}
