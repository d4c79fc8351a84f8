/*
 * Tests the threading of c_2 through a subclass that records the thread and the result. Running
 * the task's N runnable calls l() on the running thread and posts onPostExecute to the main
 * looper. The state field L ends as c_2.b_2.W after a normal run and as U after a cancel.
 */
package com.sina.weibo.sdk.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C2Test {
    static class Task extends c_2<Void, Void, String> {
        Thread workThread, postThread;
        String posted;

        @Override protected String l() {
            workThread = Thread.currentThread();
            return "done";
        }

        @Override protected void onPostExecute(String result) {
            postThread = Thread.currentThread();
            posted = result;
        }
    }

    @Test
    public void runsOffMainThreadAndPostsOnMain() throws Exception {
        Task task = new Task();
        // N is run on a plain thread so the test can check that l() ran there and not on the main
        // thread.
        Thread worker = new Thread(task.N);
        worker.start();
        worker.join();
        assertSame(worker, task.workThread);
        // Robolectric's main looper does not run posted work until idled, so the result is still
        // unposted here.
        assertNull(task.posted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", task.posted);
        assertSame(Looper.getMainLooper().getThread(), task.postThread);
        assertEquals(c_2.b_2.W, task.L);
    }

    @Test
    public void cancelledTaskPostsNothing() {
        Task task = new Task();
        // Cancelling before running means that run() never calls l() and nothing is posted.
        task.N.cancel(false);
        task.N.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(task.workThread);
        assertNull(task.posted);
        assertEquals(c_2.b_2.U, task.L);
    }
}
