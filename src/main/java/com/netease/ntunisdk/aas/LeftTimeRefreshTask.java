/*
 * Repeating task scheduled by TimingFloatTask that keeps the starting seconds left and the
 * elapsedRealtime start, and on each run posts a LeftTimeTickTask to the UI thread unless the game
 * activity is dead.
 */
package com.netease.ntunisdk.aas;

import zenvario.DeviceUtils;

public final class LeftTimeRefreshTask implements Runnable {

    public final TimingFloatTask timingTask;
    public final long leftTime;
    public final long startTime;

    public LeftTimeRefreshTask(TimingFloatTask parent, long left, long start) {
        this.timingTask = parent;
        this.leftTime = left;
        this.startTime = start;
    }

    @Override
    public void run() {
        if (DeviceUtils.isActivityDead(timingTask.addiction.gameActivity)) {
            return;
        }

        timingTask.addiction.gameActivity.runOnUiThread(new LeftTimeTickTask(this));
    }
}
