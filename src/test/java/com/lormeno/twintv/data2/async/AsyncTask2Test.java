/*
 * Tests the hook order and threads of AsyncTask2 through LoggingTask, which records each hook
 * together with main or other. By the order the tests expect, the overridden getAlias, getTitle
 * and getMediaType hooks are the pre-execute, progress and post-execute steps around
 * doInBackground.
 */
package com.lormeno.twintv.data2.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test waits with getResult, then idles the main looper so the hooks posted there run before
 * the log is read.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTask2Test {

    /** Built on the main looper, as the app's tasks are; logs each hook with the thread it ran on. */
    static final class LoggingTask extends AsyncTask2 {
        /**
         * Synchronized because doInBackground writes to the log from a worker thread while the
         * other hooks write from the main looper.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Gives main only when the current thread's looper is the main looper; a worker thread
         * without a looper gets null and so reports other.
         */
        private static String where() {
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
        }

        @Override
        protected void getAlias() {
            calls.add("pre@" + where());
        }

        @Override
        protected Object doInBackground(Object... params) {
            calls.add("background@" + where());
            // Posts one progress call, which must then run on main and log progress@main.
            publishProgress();
            // Reads params[0], so running the task with no parameters would throw
            // ArrayIndexOutOfBoundsException.
            return "got " + params[0];
        }

        @Override
        protected void getTitle() {
            calls.add("progress@" + where());
        }

        @Override
        protected void getMediaType(Object result) {
            calls.add("post@" + where() + " " + result);
        }
    }

    @Test
    public void mainThreadTaskRunsItsHooksInOrderWithItsResult() throws Exception {
        LoggingTask task = new LoggingTask();
        task.executeOnPool("x");
        // getResult returns the background value, so "x" becomes "got x".
        assertEquals("got x", task.getResult());
        // Hooks posted to main run only when the looper is idled, so the log is complete only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pre@main", "background@other", "progress@main", "post@main got x"), task.calls);
    }

    @Test
    public void cancelledTaskDoesNotDeliverItsResult() throws Exception {
        LoggingTask task = new LoggingTask();
        task.executeOnPool("x");
        task.getResult();
        // Cancelled after the background work, before the main looper delivers the result.
        task.cancel(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        // The post hook is missing: cancel(false) after the work stops the result from being
        // delivered, while the earlier hooks stay logged.
        assertEquals(Arrays.asList("pre@main", "background@other", "progress@main"), task.calls);
    }

    @Test
    public void queuedTaskRunsOnAWorkerAndPostsItsResultOnMain() throws Exception {
        LoggingTask task = new LoggingTask();
        // Enqueued rather than executed directly: the queue runs the task on a worker, and its
        // result must still reach main.
        TaskQueue.getInstance().enqueue(task, "q");
        assertEquals("got q", task.getResult());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last entry is checked, and it must be the post hook run on main with the
        // result.
        assertEquals("post@main got q", task.calls.get(task.calls.size() - 1));
    }
}
