/*
 * A process-wide work queue: getInstance creates it once and starts worker threads that take
 * TaskEntry items from an unbounded blocking queue and run them. A shared paused flag, guarded by
 * its own monitor, lets pause and resume hold workers before they take the next entry.
 */
package com.lormeno.twintv.data2.async;

import com.lormeno.twintv.data.core.DeviceInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskQueue
{
    private static TaskQueue instance;
    BlockingQueue queue;
    private int corePoolSize;
    AtomicBoolean paused;

    private TaskQueue(int threads)
    {
        this.paused = new AtomicBoolean();
        this.corePoolSize = threads;
        this.queue = new LinkedBlockingQueue();
    }

    public TaskQueue()
    {
        // Four threads per core, capped at 32: 4 cores give 16 threads and 10 cores give 32.
        this(Math.min(DeviceInfo.getCoreCount() * 4, 32));
    }

    public static synchronized TaskQueue getInstance()
    {
        if(instance == null)
        {
            instance = new TaskQueue();
            for(int i = 0; i < instance.corePoolSize; ++i)
            {
                (new Thread(new TaskWorker(instance))).start();
            }
        }
        return instance;
    }

    public final void enqueue(AsyncTask2 task, Object... params)
    {
        try
        {
            queue.put(new TaskEntry(task, params));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public final void cancelTask(AsyncTask2 task)
    {
        if(task != null)
        {
            task.cancel(false);
            // Only entries still waiting are removed; a task a worker has already taken keeps
            // running.
            queue.remove(new TaskEntry(task, null));
        }
    }

    /**
     * A worker already blocked in take still runs the next entry it receives, because the flag is
     * checked only before taking.
     */
    public final void pause()
    {
        synchronized (paused)
        {
            paused.set(true);
        }
    }

    public final void resume()
    {
        synchronized (paused)
        {
            paused.set(false);
            paused.notifyAll();
        }
    }
}
