/*
 * Hands a shared log buffer to a LogUploader and then empties it.
 */
package com.lormeno.twintv.data2.async;

import com.lormeno.twintv.data2.contract.LogUploader;

import java.util.List;

final class LogFlushTask implements Runnable
{
    private List buffer;
    private LogUploader logger;

    public LogFlushTask(List buffer, LogUploader logger)
    {
        this.buffer = buffer;
        this.logger = logger;
    }

    public final void run()
    {
        // Locking the buffer keeps pushes out while the uploader reads it. The same list object is
        // cleared after startLogging returns.
        synchronized (buffer)
        {
            logger.startLogging(buffer);
            buffer.clear();
        }
    }
}
