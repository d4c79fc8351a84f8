/*
 * Runs on the UI thread to show the countdown float with the reply's onlineTimeLeft, then
 * schedules a repeating LeftTimeRefreshTask every UPDATE_FLOAT_TIME_INTERVAL under key "3",
 * passing the start time so each tick subtracts the time elapsed.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import aas.net.EnterResult;

public final class TimingFloatTask implements Runnable {

    public final ZenvaRio addiction;
    public final EnterResult enterResult;

    public TimingFloatTask(ZenvaRio addiction, EnterResult result) {
        this.addiction = addiction;
        this.enterResult = result;
    }

    @Override
    public void run() {
        // 显示倒计时浮框
        final long leftTime = enterResult.onlineTimeLeft;
        final long startTime = SystemClock.elapsedRealtime();
        addiction.countDownFloat.showCountdown(leftTime);

        addiction.scheduler.scheduleRepeating(new LeftTimeRefreshTask(this, leftTime, startTime),
                AASConfig.UPDATE_FLOAT_TIME_INTERVAL, "3");
    }
}
