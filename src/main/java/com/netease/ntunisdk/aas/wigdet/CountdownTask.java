package com.netease.ntunisdk.aas.wigdet;

import android.os.SystemClock;
import android.widget.TextView;

import zenvario.DeviceUtils;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. Subtracts elapsed wall time and posts the text update to the UI
 * thread.
 */
public final class CountdownTask extends TimerTask {

    public long lastTickMillis = SystemClock.elapsedRealtime();
    public final TextView textView;
    public final ZenvaRioDialog dialog;

    public CountdownTask(ZenvaRioDialog dialog, TextView textView) {
        this.dialog = dialog;
        this.textView = textView;
    }

    @Override
    public final void run() {
        // Dead activity: no countdown change and no UI post.
        if (DeviceUtils.isActivityDead(this.dialog.activity)) {
            return;
        }

        // Whole seconds only: 10,999 ms subtracts 10 s, and lastTickMillis moves on by those 10 s,
        // so the 999 ms is carried over to the next tick.
        long seconds = (SystemClock.elapsedRealtime() - this.lastTickMillis) / 1000L;
        this.dialog.remainingSeconds -= seconds;
        this.lastTickMillis += seconds * 1000L;
        this.dialog.activity.runOnUiThread(new Runnable() {
            public final void run() {
                CountdownTask.this.textView.setText(CountdownTask.this.dialog.getCountdownText());
            }
        });
    }
}
