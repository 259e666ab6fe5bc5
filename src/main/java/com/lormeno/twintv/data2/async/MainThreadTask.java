/*
 * Adapts an AsyncTask2 to TaskDispatcher by forwarding each hook to the owning task through its
 * self field, printing and swallowing any Exception the hook throws.
 */
package com.lormeno.twintv.data2.async;

final class MainThreadTask extends TaskDispatcher
{
    final AsyncTask2 owner;
    MainThreadTask(AsyncTask2 task)
    {
        this.owner = task;
    }

    /**
     * Returns null when the task's doInBackground throws.
     */
    protected final Object doInBackground(Object... params)
    {
        Object result = null;

        try
        {
            result = owner.self.doInBackground(params);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    protected final void getAlias()
    {
        try
        {
            owner.self.getAlias();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The result hook is skipped entirely once the owning task reports it is cancelled.
     */
    protected final void getMediaType(Object result)
    {
        if(!owner.self.isCancelled())
        {
            try
            {
                owner.self.getMediaType(result);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    protected final void getTitle()
    {
        try
        {
            owner.self.getTitle();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
}
