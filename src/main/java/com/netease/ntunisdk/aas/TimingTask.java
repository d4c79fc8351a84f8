/*
 * Sends one timing report for the controller's open session and starts the next interval. The
 * current TIMING event gets the timer's seconds and is uploaded as a copy. A fresh TIMING event
 * with online time 0 then replaces currentEvent and is offered to the queue. The timer is
 * restarted for the time left unless it is disabled or unlimited. A matching reply puts
 * roleEnterSN on whichever event is current and sets the timer limit from onlineTimeLeft.
 */
package com.netease.ntunisdk.aas;

import zenvario.ZenvaRioStep;
import aas.net.ApiResult;
import aas.net.EnterResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public final class TimingTask implements Runnable {
    public final AasSessionController owner;

    public TimingTask(AasSessionController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DotTimer dotTimer = DotTimer.DotTimerHolder.INSTANCE;
        long seconds = dotTimer.stop();
        // currentEvent must be non-null here, which means enterRole's ENTER must already have
        // succeeded.
        owner.currentEvent.setOnlineTime(seconds);
        owner.eventQueue.upload(owner.currentEvent.copy(), new AntiExecutor.TaskCallback() {
            @Override
            public void onSuccess(GameEvent event, ApiResult result) {
                AasLog.logger.d("timing >>> onFinish", result);
                if (result == null) {
                    return;
                }
                if (!owner.isEventForCurrentRole(event)) {
                    return;
                }
                if (event.type != ZenvaRioStep.TIMING) {
                    return;
                }
                // The reply may arrive after the rollover below, so roleEnterSN goes on the newer
                // TIMING event held in currentEvent.
                owner.currentEvent.setRoleEnterSN(((EnterResult) result).roleEnterSN);

                dotTimer.setLimit(((EnterResult) result).onlineTimeLeft);
                owner.listener.onTimingSuccess(event, (EnterResult) result);
            }

            @Override
            public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
                return owner.onEventResult(event, code, message, riskLevel);
            }
        });

        GameEvent nextEvent = new GameEvent(ZenvaRioStep.TIMING, owner.currentEvent);
        nextEvent.setOnlineTime(0);
        owner.eventQueue.offer(nextEvent);
        owner.currentEvent = nextEvent;


        synchronized (dotTimer) {
            if (!dotTimer.enabled) {
                return;
            }

            if (dotTimer.isUnlimited()) {
                AasLog.logger.d("DotTimer has been reset, cannot be restart");
                return;
            }

            // limit is divided by 1000 before elapsed seconds are taken off: a limit of 600000
            // with 120 seconds elapsed restarts the timer with 480.
            long leftSeconds = dotTimer.limit / 1000L - dotTimer.getElapsedSeconds();
            dotTimer.start(leftSeconds);
        }
    }
}
