package com.lormeno.twintv.data2.async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground once on an executor; getAlias runs on the caller before, getTitle (per
 * publishProgress) and getMediaType (with the result, through finish) run on the main looper.
 * Its TaskHandler binds to the looper of the thread that loads this class: AsyncTask2 builds it
 * on the main looper only.
 */
abstract class TaskDispatcher implements Callable
{
    // Both run off the main thread: ON_MAIN one task after another, ON_POOL in parallel.
    static final Executor ON_MAIN = Executors.newSingleThreadExecutor();
    static final Executor ON_POOL = Executors.newCachedThreadPool();
    private static final TaskHandler handler = new TaskHandler((byte) 0);
    private final FutureTask future = new FutureTask(this);
    private Object[] params;
    private volatile boolean cancelled;

    protected abstract Object doInBackground(Object... params);

    protected abstract void getAlias();

    protected abstract void getMediaType(Object result);

    protected abstract void getTitle();

    final void dispatch(Executor executor, Object... params)
    {
        this.params = params;
        this.getAlias();
        executor.execute(this.future);
    }

    public final Object call()
    {
        Object result = this.doInBackground(this.params);
        handler.obtainMessage(1, new DispatchMessage(this, result)).sendToTarget();
        return result;
    }

    final void publishProgress()
    {
        handler.obtainMessage(2, new DispatchMessage(this)).sendToTarget();
    }

    final void finish(Object result)
    {
        // MainThreadTask.getMediaType skips the hook once the task is cancelled.
        this.getMediaType(result);
    }

    final Object awaitResult() throws InterruptedException, ExecutionException
    {
        return this.future.get();
    }

    final boolean cancel(boolean interrupt)
    {
        this.cancelled = true;
        return this.future.cancel(interrupt);
    }

    final boolean isCancelled()
    {
        return this.cancelled;
    }
}
