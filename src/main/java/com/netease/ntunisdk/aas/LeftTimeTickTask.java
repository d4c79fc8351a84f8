/*
 * Recomputes the seconds left from the values LeftTimeRefreshTask captured and posts the new text
 * to the countdown float, but only while the float is shown and has an activity.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.os.SystemClock;

import com.netease.ntunisdk.aas.wigdet.CountdownTextUpdater;
import com.netease.ntunisdk.aas.wigdet.FloatWindow;

public final class LeftTimeTickTask implements Runnable {

    public final LeftTimeRefreshTask refreshTask;

    public LeftTimeTickTask(LeftTimeRefreshTask parent) {
        this.refreshTask = parent;
    }

    @Override
    public void run() {
        // left time of the difference
        final long cost = (SystemClock.elapsedRealtime() - refreshTask.startTime) / 1000L;
        // Whole seconds elapsed are subtracted: left 600 with 125400 ms elapsed gives 600 - 125 =
        // 475, and a negative result is clamped to 0.
        long left = refreshTask.leftTime - cost;
        FloatWindow floatWindow = refreshTask.timingTask.addiction.countDownFloat;
        if (left <= 0) {
            left = 0;
        }
        if (floatWindow.shown) {
            Activity activity = floatWindow.activity;
            if (activity != null) {
                activity.runOnUiThread(new CountdownTextUpdater(floatWindow, left));
            }
        }
    }
}
