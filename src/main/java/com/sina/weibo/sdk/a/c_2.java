package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A task that executes on a background thread
 *
 */
public abstract class c_2<Params, Progress, Result> {

    /** Work state indicator */
    volatile int L = b_2.U;
    /** Thread priority, as a Linux nice value for Process.setThreadPriority */
    int O = Process.THREAD_PRIORITY_DEFAULT;

    @SuppressWarnings("rawtypes")
	Params[] P;

    /**
     * Invoked on main thread after work is complete
     * @param result the result
     */
    protected void onPostExecute(Result result) {
        // do nothing
    }

    /**
     * Runs inside M.call on the worker thread, after its priority is set.
     */
    protected abstract Result l();

    @SuppressWarnings("rawtypes")
	static final class a_2<Data> {
        final c_2 S;
        final Data[] T;

        a_2(c_2 task, Data... data) {
            this.S = task;
            this.T = data;
        }
    }

    /**
     * Internal handler to be notified when work is complete
     */
    Handler x = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
		public final void handleMessage(Message message) {
            // Bound to the main looper, so onPostExecute runs on the main thread whichever thread
            // sends.
            a_2 result = (a_2) message.obj;
            switch (message.what) {
                case MESSAGE_POST_RESULT:
                    // Only the first data element is delivered as the result.
                    result.S.onPostExecute(result.T[0]);
                    // The state is set after onPostExecute returns, so W means the callback has
                    // finished.
                    result.S.L = b_2.W;
                    // Cleared so the message stops referencing the task and its result.
                    message.obj = null;
                    break;
            }
        }
    };

    /**
     * A callable that runs the background work with its own priority.
     *
     */
    abstract static class d_2<Params, Result> implements Callable<Result> {
        Params[] Y;
        int priority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    final d_2<Params, Result> M = new d_2<Params, Result>() {

        @Override
        public final Result call() {
            // Sets the priority of the thread running call. On a pooled thread it stays in effect
            // for later work.
            Process.setThreadPriority(c_2.this.O);
            return l();
        }
    };

    /**
     * A future for the task
     */
    final FutureTask<Result> N;

    {
    	// Runs after the field initializers above it, so M is already assigned here.
    	// When the work M finishes, its result is posted to the main-thread handler x, which
    	// calls onPostExecute. A cancelled run posts nothing; an exception from l() is rethrown
    	// on the thread that ran the future.
    	N = new FutureTask<Result>(M) {
            @Override
            protected void done() {
                Result result;
                try {
                    result = get();
                } catch (InterruptedException | CancellationException e) {
                    Log.w("c_2", "task not completed", e);
                    return;
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing l()", e.getCause());
                }
                x.obtainMessage(MESSAGE_POST_RESULT, new a_2<Result>(c_2.this, result)).sendToTarget();
            }
        };
    }

    /**
     * Message ID of posting result to the handler
     */
    private static final int MESSAGE_POST_RESULT = 1;

    /**
     * The status of a task
     *
     */
    public static final class b_2 {
        public static final int U = 1;
        public static final int V = 2;
        public static final int W = 3;
        private static final int[] X = new int[]{U, V, W};

        public static int[] m() {
            // Returns a copy, so callers cannot change X.
            return X.clone();
        }

		protected b_2() {
		}

    }

    /**
     * A {@code FutureTask} that keeps the priority for the associated task.
     */
    abstract class c_3 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public c_3(d_2<Params, Result> callable) {
            super(callable);
            // Copied once at construction; later changes to the callable's priority are not seen.
            this.priority = callable.priority;
        }
    }
}
