/*
 * Wraps a one-shot task for TaskScheduler. When the executor fires it, it first removes its own
 * records under the TaskList lock. It then runs the callback only if the scheduler is not paused
 * and baseTime has not been moved past the time this task was scheduled.
 */
package zenvario;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public final class DelayedTaskRunnable implements Runnable {
    public final Runnable callback;
    public final long scheduledAt;
    public final TaskScheduler scheduler;
    public final String taskName;

    public DelayedTaskRunnable(TaskScheduler scheduler, String taskName, long scheduledAt, Runnable callback) {
        this.scheduler = scheduler;
        this.taskName = taskName;
        this.scheduledAt = scheduledAt;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AasLog.logger.d("ScheduledFuture executed : " + this.taskName);
        TaskScheduler.TaskList taskList = this.scheduler.tasks;
        if (taskList != null) {
            // Locking the TaskList matches addTask and cancelTasks, which are synchronized on the
            // same object.
            synchronized (taskList) {
                ArrayList<TaskScheduler.TaskRecord> records = taskList.tasks;
                if (records != null && records.size() > 0) {
                    ArrayList<TaskScheduler.TaskRecord> matched = new ArrayList<>();
                    for (TaskScheduler.TaskRecord taskRecord : taskList.tasks) {
                        // Matching on both name and start time removes only this run's record; a
                        // task rescheduled later under the same name has a later startedAt and is
                        // kept.
                        if (TextUtils.equals(taskRecord.name, this.taskName) && taskRecord.startedAt == this.scheduledAt) {
                            matched.add(taskRecord);
                            Future future = taskRecord.future;
                            if (future != null) {
                                future.cancel(true);
                            }
                        }
                    }
                    Iterator<TaskScheduler.TaskRecord> it = matched.iterator();
                    while (it.hasNext()) {
                        taskList.tasks.remove(it.next());
                    }
                }
            }
        }
        // The callback runs outside the lock. It is skipped once baseTime reaches the schedule
        // time: a task scheduled at 4000 does nothing if baseTime has since been set to 4000 or
        // more.
        if (this.callback != null && !this.scheduler.isPaused() && this.scheduledAt > this.scheduler.baseTime) {
            this.callback.run();
        }
    }
}
