package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import zenvario.ZenvaRioStep;
import zenvario.TaskScheduler;
import com.netease.ntunisdk.aas.wigdet.AasLog;

/**
 * Accumulates online time in milliseconds from elapsedRealtime, which wall-clock changes do not
 * affect.
 */
public final class DotTimer {

    public boolean enabled;
    public TaskScheduler scheduler;
    public String key;
    public long interval;
    public DotListener listener;

    // region synchronized members
    public long accumulated;
    /**
     * Only exactly -1 means unlimited. start() stores seconds times 1000, e.g. start(60) gives
     * 60000.
     */
    public long limit = -1;
    public long lastTick;
    public volatile boolean running;

    public int dotCount = 0;

    public interface DotListener {
    }

    private Runnable onTimerRun = new Runnable() {
        @Override
        public void run() {
            // Each tick adds the time since the previous tick. For ticks at 10000 and 70000 ms
            // this adds 60000, i.e. 60 s online. The count takes the timer's lock, as start and
            // stop do.
            long onlineTimeSeconds;
            synchronized (DotTimer.this) {
                dotCount++;
                long dot = sinceLastTick();
                accumulated += dot;
                // lastTick is read from the clock after the count, so the moment between the two
                // reads is never counted.
                lastTick = SystemClock.elapsedRealtime();
                onlineTimeSeconds = accumulated / 1000;
            }

            if (null != listener) {
                // Assumes any listener set here is an AasSessionController.
                AasSessionController reporter = (AasSessionController) listener;
                EventQueue queue = reporter.eventQueue;
                AasLog.logger.detail("onDot >>> current queue is:" + (queue != null ? queue.toString() : "empty"));

                // 计时事件记录在线时长后入队
                GameEvent currentEvent = reporter.currentEvent;
                if (currentEvent != null && currentEvent.type == ZenvaRioStep.TIMING) {
                    currentEvent.setOnlineTime(onlineTimeSeconds);
                    reporter.eventQueue.offer(reporter.currentEvent.copy());
                }
            }
        }
    };

    //endregion

    public synchronized void start(long limitSeconds) {
        if (!this.enabled) {
            return;
        }

        AasLog.logger.d(this.running ? "restart DotTimer" : "start DotTimer");

        this.running = true;
        // A restart zeroes accumulated, so elapsed time counts again from 0.
        this.limit = limitSeconds * 1000;
        this.dotCount = 0;
        this.accumulated = 0;
        this.lastTick = SystemClock.elapsedRealtime();

        this.scheduler.scheduleRepeating(this.onTimerRun, this.interval, this.key);
    }

    public synchronized long stop() {
        if (!enabled || isUnlimited()) {
            return 0;
        }

        if (this.running) {
            AasLog.logger.d("stop DotTimer");

            this.accumulated += sinceLastTick();
            this.lastTick = SystemClock.elapsedRealtime();
        } else {
            AasLog.logger.d("restop DotTimer");
        }

        this.running = false;
        synchronized (this.scheduler) {
            this.scheduler.tasks.cancelTasks(this.key);
        }

        // Whole seconds, truncated: 59999 ms returns 59.
        return this.accumulated / 1000;
    }

    public synchronized long getElapsedSeconds() {
        if (!enabled || isUnlimited()) {
            return 0;
        }
        if (running) {
            return (this.accumulated + sinceLastTick()) / 1000;
        } else {
            return this.accumulated / 1000;
        }
    }

    public synchronized void setLimit(long limitSeconds) {
        if (!enabled || isUnlimited()) {
            return;
        }

        // The limit is relative to time already counted. With accumulated 30000 and limitSeconds
        // 60, limit becomes 90000.
        this.limit = this.accumulated + limitSeconds * 1000;
    }

    /**
     * Milliseconds played since lastTick. While the scheduler is paused (the game is in the
     * background) only the time up to the pause counts, and a timer started after the pause has
     * played nothing yet.
     */
    private long sinceLastTick() {
        long end;
        synchronized (this.scheduler) {
            end = this.scheduler.isPaused() ? this.scheduler.pausedAt : SystemClock.elapsedRealtime();
        }
        return Math.max(0, end - this.lastTick);
    }

    public boolean isUnlimited() {
        return this.limit == -1;
    }

    public static final class DotTimerHolder {
        public static final DotTimer INSTANCE = new DotTimer();
    }
}
