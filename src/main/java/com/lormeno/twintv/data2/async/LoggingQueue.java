/*
 * Batches log lines into one list and sends them to a LogUploader from a single scheduled thread.
 * A batch is sent either once the list reaches maxSize or after clearDelayMs passes with no new
 * line. Each send is a LogFlushTask that locks the same list, uploads it and clears it. flush
 * sends whatever is left and shuts the executor down, so it must be the last call.
 */
package com.lormeno.twintv.data2.async;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.contract.LogUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LoggingQueue
{
    private ScheduledFuture flushFuture;
    private ScheduledExecutorService executor;
    private List entries;
    private int maxSize;
    private LogUploader logger;
    private int clearDelayMs;

    public LoggingQueue(LogUploader logger)
    {
        try
        {
            // How many lines will be bulked together..
            this.maxSize = Integer.parseInt(Settings2.getConfigValue("LoggingInterface.queue_size", "20"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.maxSize = 20;
        }

        this.entries = new ArrayList(this.maxSize);
        this.logger = logger;
        this.executor = Executors.newSingleThreadScheduledExecutor();
        try
        {
            // If there are no logs coming in, then wait 10 minutes (600000 ms) before flushing the queue
            this.clearDelayMs = Integer.parseInt(Settings2.getConfigValue("LoggingInterface.clear_queue_after", "600000"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.clearDelayMs = 600000;
        }
    }

    public final synchronized void push(String entry)
    {
        synchronized(this.entries)
        {
            this.entries.add(entry);
            // With the default size 20, the twentieth line submits an immediate flush and cancels
            // the idle timer.
            if(this.entries.size() >= this.maxSize)
            {
                if(this.flushFuture != null)
                {
                    this.flushFuture.cancel(true);
                }
                this.executor.submit(new LogFlushTask(entries, logger));
            }
            else
            {
                // Each push below the limit restarts the idle timer, so a flush happens
                // clearDelayMs after the last line.
                if(this.flushFuture != null)
                {
                    this.flushFuture.cancel(true);
                }

                this.flushFuture = this.executor.schedule(new LogFlushTask(entries, logger), (long)this.clearDelayMs, TimeUnit.MILLISECONDS);
            }

        }
    }

    public final void flush()
    {
        this.executor.submit(new LogFlushTask(this.entries, this.logger));
        // After shutdown the executor rejects new work, so a later push throws
        // RejectedExecutionException.
        this.executor.shutdown();
    }
}
