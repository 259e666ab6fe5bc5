/*
 * An endless consumer loop for TaskQueue. It waits while the queue is paused, takes the next
 * entry, runs its task with the stored arguments and blocks on getResult, so one worker handles
 * one task at a time.
 */
package com.lormeno.twintv.data2.async;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

final class TaskWorker implements Runnable
{
    final TaskQueue owner;

    TaskWorker(TaskQueue queue)
    {
        this.owner = queue;
    }

    public final void run()
    {
        // Each caught exception is printed, or ignored if it is a cancellation, and the loop
        // continues, so an Exception from a task does not end the thread.
        do
        {
            try
            {
                synchronized (this.owner.paused)
                {
                    while(this.owner.paused.get())
                    {
                        this.owner.paused.wait();
                    }
                }

                TaskEntry taskEntry = (TaskEntry)this.owner.queue.take();
                if(taskEntry.task != null)
                {
                    taskEntry.task.executeOnPool(taskEntry.args);
                    taskEntry.task.getResult();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch(CancellationException e)
            {
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } while(true);
    }
}
