/*
 * Per-tick wrapper for TaskScheduler.scheduleRepeating that runs the task only while the
 * scheduler's baseTime is still below the time the repetition started.
 */
package zenvario;

public final class PeriodicTaskRunnable implements Runnable {
    public final TaskScheduler scheduler;
    public final long startTime;
    public final Runnable task;

    public PeriodicTaskRunnable(TaskScheduler scheduler, long startTime, Runnable task) {
        this.scheduler = scheduler;
        this.startTime = startTime;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.startTime <= this.scheduler.baseTime || this.task == null) {
            return;
        }
        this.task.run();
    }
}
