/*
 * Runs named one-shot and repeating tasks on one background thread and keeps a record of each task
 * in a TaskList. Scheduling under a name first cancels and removes every record with that name, so
 * the new task replaces the earlier one. Callbacks check baseTime when they fire, so raising
 * baseTime voids everything scheduled before it. While pausedAt is positive, one-shot tasks are
 * recorded but not submitted.
 */
package zenvario;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler {
    /**
     * A task whose start time is at or below this value is skipped when it fires.
     */
    public long baseTime;
    /**
     * A single thread, so callbacks from this scheduler never run at the same time as each other.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Any value above zero means paused, as isPaused checks.
     */
    public long pausedAt;
    public final TaskList tasks;

    public static final class TaskList {
        public ArrayList<TaskRecord> tasks;

        public TaskList() {
        }

        /**
         * The list is created lazily, so it stays null until the first task is added.
         */
        public final synchronized void addTask(TaskRecord taskRecord) {
            if (this.tasks == null) {
                this.tasks = new ArrayList<>();
            }
            this.tasks.add(taskRecord);
        }

        public final synchronized void cancelTasks(String name) {
            ArrayList<TaskRecord> list = this.tasks;
            if (list == null) {
                return;
            }
            if (list.size() > 0) {
                // Matches are collected first and removed afterwards, because removing inside the
                // for-each loop would throw ConcurrentModificationException.
                ArrayList<TaskRecord> matched = new ArrayList<>();
                for (TaskRecord taskRecord : this.tasks) {
                    if (TextUtils.equals(taskRecord.name, name)) {
                        matched.add(taskRecord);
                        Future future = taskRecord.future;
                        if (future != null) {
                            // cancel(true) also interrupts a matching task that is already
                            // running.
                            future.cancel(true);
                        }
                    }
                }
                Iterator<TaskRecord> it = matched.iterator();
                while (it.hasNext()) {
                    this.tasks.remove(it.next());
                }
            }
        }
    }

    public static final class TaskRecord {
        public Runnable callback;
        public long delay;
        public long elapsed;
        public ScheduledFuture future;
        public long lastRun;
        public String name;
        public long startedAt;

        public TaskRecord(String name, Runnable callback, ScheduledFuture future, long startedAt, long delay, boolean paused) {
            this.name = name;
            this.callback = callback;
            this.future = future;
            this.startedAt = startedAt;
            this.delay = delay;
            // lastRun starts at startedAt, or at 0 when the record is created while paused;
            // elapsed starts at 0.
            this.lastRun = paused ? 0L : startedAt;
            this.elapsed = 0L;
        }
    }

    public TaskScheduler() {
        this.tasks = new TaskList();
        this.baseTime = 0L;
        this.pausedAt = 0L;
    }

    /**
     * The delay is in seconds: 30 gives 30000 ms. While paused, only a record with a null
     * future is stored and nothing is submitted to the executor.
     */
    public final synchronized void schedule(Runnable task, long delaySeconds, String name) {
        // Earlier records with the same name are cancelled and removed before the new one is
        // added.
        this.tasks.cancelTasks(name);
        AasLog.logger.d("ScheduledFuture added : " + name);
        long delayMillis = 1000 * delaySeconds;
        // elapsedRealtime counts from boot, including deep sleep. It also identifies this run,
        // since DelayedTaskRunnable finds its record by name and this value.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        DelayedTaskRunnable delayedTaskRunnable = new DelayedTaskRunnable(this, name, elapsedRealtime, task);
        if (isPaused()) {
            this.tasks.addTask(new TaskRecord(name, delayedTaskRunnable, null, elapsedRealtime, delayMillis, true));
        } else {
            ScheduledFuture<?> future = this.executor.schedule(delayedTaskRunnable, delayMillis, TimeUnit.MILLISECONDS);
            this.tasks.addTask(new TaskRecord(name, delayedTaskRunnable, future, elapsedRealtime, delayMillis, false));
        }
    }

    /**
     * The period is in seconds, and the first run comes one full period after the call. The
     * record has a null callback and zero delay.
     */
    public final synchronized ScheduledFuture scheduleRepeating(Runnable task, long periodSeconds, String name) {
        ScheduledFuture future;
        this.tasks.cancelTasks(name);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Each tick goes through PeriodicTaskRunnable, which compares this start time with
        // baseTime.
        future = this.executor.scheduleAtFixedRate(new PeriodicTaskRunnable(this, elapsedRealtime, task), periodSeconds, periodSeconds, TimeUnit.SECONDS);
        this.tasks.addTask(new TaskRecord(name, null, future, elapsedRealtime, 0L, false));
        return future;
    }

    /**
     * pausedAt of 0, its starting value, means running.
     */
    public final boolean isPaused() {
        return this.pausedAt > 0;
    }
}
