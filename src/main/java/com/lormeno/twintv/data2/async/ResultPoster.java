/*
 * A Runnable posted to the main looper that passes the task's stored result to its getMediaType
 * hook.
 */
package com.lormeno.twintv.data2.async;

final class ResultPoster implements Runnable
{
    final AsyncTask2 task;
    ResultPoster(AsyncTask2 task)
    {
        this.task = task;
    }

    public final void run()
    {
        this.task.getMediaType(task.result);
    }
}
