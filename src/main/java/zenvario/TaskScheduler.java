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

/**
 * Named delayed and repeating tasks on one background thread, so callbacks never run concurrently
 * with each other. Scheduling under an existing name first cancels the earlier task.
 */
public final class TaskScheduler {
    /**
     * Tasks whose start time is not after this value are treated as stale and their callbacks are
     * skipped.
     */
    public long baseTime;
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * A value of zero means running; any positive value means paused.
     */
    public long pausedAt;
    public final TaskList tasks;

    /**
     * All access goes through this object's monitor. The list is created lazily on the first add.
     */
    public static final class TaskList {
        public ArrayList<TaskRecord> tasks;

        public TaskList() {
        }

        public final synchronized void addTask(TaskRecord taskRecord) {
            if (this.tasks == null) {
                this.tasks = new ArrayList<>();
            }
            this.tasks.add(taskRecord);
        }

        /**
         * Cancels and removes every record with this name, interrupting futures that are already
         * running. A null name matches only records with a null name.
         */
        public final synchronized void cancelTasks(String str) {
            ArrayList<TaskRecord> list = this.tasks;
            if (list == null) {
                return;
            }
            if (list.size() > 0) {
                ArrayList arrayList = new ArrayList();
                for (TaskRecord taskRecord : this.tasks) {
                    if (TextUtils.equals(taskRecord.name, str)) {
                        arrayList.add(taskRecord);
                        Future future = taskRecord.future;
                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    this.tasks.remove((TaskRecord) it.next());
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

        public TaskRecord(String str, Runnable runnable, ScheduledFuture scheduledFuture, long j, long j2, boolean z) {
            this.name = str;
            this.callback = runnable;
            this.future = scheduledFuture;
            this.startedAt = j;
            this.delay = j2;
            // A record created while paused gets lastRun 0. Otherwise lastRun starts at the
            // creation time.
            this.lastRun = z ? 0L : j;
            this.elapsed = 0L;
        }
    }

    public TaskScheduler() {
        this.tasks = new TaskList();
        this.baseTime = 0L;
        this.pausedAt = 0L;
    }

    /**
     * The delay j is in seconds: j = 30 gives 30000 ms. While paused, only a record with a null
     * future is stored and nothing is submitted to the executor.
     */
    public final synchronized void schedule(Runnable runnable, long j, String str) {
        this.tasks.cancelTasks(str);
        AasLog.logger.d("ScheduledFuture added : " + str);
        long j2 = 1000 * j;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        DelayedTaskRunnable delayedTaskRunnable = new DelayedTaskRunnable(this, str, elapsedRealtime, runnable);
        if (isPaused()) {
            this.tasks.addTask(new TaskRecord(str, delayedTaskRunnable, null, elapsedRealtime, j2, true));
        } else {
            ScheduledFuture<?> schedule = this.executor.schedule(delayedTaskRunnable, j2, TimeUnit.MILLISECONDS);
            this.tasks.addTask(new TaskRecord(str, delayedTaskRunnable, schedule, elapsedRealtime, j2, false));
        }
    }

    /**
     * The period j is in seconds, and the first run comes one full period after the call. The
     * record has a null callback and zero delay.
     */
    public final synchronized ScheduledFuture scheduleRepeating(Runnable runnable, long j, String str) {
        ScheduledFuture scheduleAtFixedRate;
        this.tasks.cancelTasks(str);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        scheduleAtFixedRate = this.executor.scheduleAtFixedRate(new PeriodicTaskRunnable(this, elapsedRealtime, runnable), j, j, TimeUnit.SECONDS);
        this.tasks.addTask(new TaskRecord(str, null, scheduleAtFixedRate, elapsedRealtime, 0L, false));
        return scheduleAtFixedRate;
    }

    public final boolean isPaused() {
        return this.pausedAt > 0;
    }
}
