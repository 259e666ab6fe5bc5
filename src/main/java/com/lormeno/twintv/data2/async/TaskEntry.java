/*
 * Pairs a queued AsyncTask2 with the arguments to run it with, for TaskQueue.
 */
package com.lormeno.twintv.data2.async;

final class TaskEntry
{
    Object[] args;
    AsyncTask2 task;

    public TaskEntry(AsyncTask2 task, Object... args)
    {
        this.task = task;
        this.args = args;
    }

    /**
     * Equality and hash depend on the task alone, never on the arguments, so TaskQueue.cancelTask
     * can remove a pending entry by building a probe with null arguments. AsyncTask2 keeps
     * Object's equals, so the match is by task identity.
     */
    public final int hashCode()
    {
        return 31 + (this.task == null? 0: this.task.hashCode());
    }

    public final boolean equals(Object obj)
    {
        boolean result = true;
        if(this != obj)
        {
            if(obj == null)
            {
                result = false;
            }
            else if(this.getClass() != obj.getClass())
            {
                result = false;
            }
            else
            {
                TaskEntry other = (TaskEntry)obj;
                if(this.task == null)
                {
                    if(other.task != null)
                    {
                        result = false;
                    }
                }
                else if(!this.task.equals(other.task))
                {
                    result = false;
                }
            }
        }
        return result;
    }
}
