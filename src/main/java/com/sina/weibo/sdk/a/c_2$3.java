package com.sina.weibo.sdk.a;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The future N of a c_2 task: when the work M finishes, its result is posted to the task's
 * main-thread handler x (MESSAGE_POST_RESULT, 1), which calls onPostExecute. A cancelled run
 * posts nothing; an exception from l() is rethrown on the thread that ran the future.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class c_2$3 extends FutureTask {
    final c_2 task;

    c_2$3(c_2 task, c_2.d_2 callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        Object result;
        try {
            result = get();
        } catch (InterruptedException | CancellationException e) {
            Log.w("c_2", "task not completed", e);
            return;
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing l()", e.getCause());
        }
        task.x.obtainMessage(1, new c_2.a_2(task, result)).sendToTarget();
    }
}
