/*
 * Runs a subclass's doInBackground either through a TaskDispatcher delegate or directly on the
 * calling thread, chosen once by whether the object was built on the main looper. If it was built
 * on the main thread, every execute, result, cancel and progress call goes to a MainThreadTask
 * delegate. If it was built elsewhere, the delegate stays null and executeInternal runs getAlias,
 * then doInBackground, and then, if the subclass declares getMediaType, posts that hook to the
 * main looper with the result. getTitle, getAlias and getMediaType are empty hooks a subclass may
 * override, and MainThreadTask and ResultPoster reach the task through self and result.
 */
package com.lormeno.twintv.data2.async;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncTask2
{
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Executor backgroundExecutor = Executors.newFixedThreadPool(1);
    Object result = null;
    private TaskDispatcher delegate = null;
    AsyncTask2 self = this;
    /**
     * This is fixed at construction, not at execute time. Every delegate call below is guarded by
     * it, because delegate is null when this is false.
     */
    private boolean onMainThread = Looper.getMainLooper() == Looper.myLooper();


    public AsyncTask2()
    {
        if(this.onMainThread)
        {
            this.delegate = new MainThreadTask(this);
        }

    }

    protected abstract Object doInBackground(Object... params);

    protected void getTitle()
    {
    }

    protected void getAlias()
    {
    }

    protected void getMediaType(Object a)
    {
    }

    public final AsyncTask2 executeOnMain(Object... params)
    {
        return this.executeInternal(true, params);
    }

    public final AsyncTask2 executeOnPool(Object... params)
    {
        return this.executeInternal(false, params);
    }

    /**
     * Anything thrown by the hooks or doInBackground is printed and swallowed, so the caller
     * always gets this back, with result left null on failure.
     */
    private AsyncTask2 executeInternal(boolean onMain, Object... params)
    {
        try
        {
            if(this.onMainThread)
            {
                if (onMain)
                {
                    this.delegate.dispatch(TaskDispatcher.ON_MAIN, params);
                }
                else
                {
                    this.delegate.dispatch(TaskDispatcher.ON_POOL, params);
                }
            }
            else
            {
                // Off the main looper the task runs synchronously on the calling thread
                boolean onPre = false;
                boolean onPost =false;
                // getDeclaredMethods lists only methods declared in the runtime class itself, so a
                // getMediaType override inherited from an intermediate superclass is not seen and
                // no result is posted.
                Method[] methods = getClass().getDeclaredMethods();
                for(Method m :methods)
                {
                    if(m.getName().equals("onPreExecute") )
                    {
                        onPre = true;
                    }
                    if(m.getName().equals("getMediaType") )
                    {
                        onPost = true;
                    }
                }
                if(onPre)
                {
                    Throwable th = new Exception("onPreExecuteOverriden");
                    th.printStackTrace();
                }
                this.getAlias();
                result = this.doInBackground(params);

                if(onPost)
                {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new ResultPoster(this));
                }
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return this;
    }

    /**
     * Off the main thread the result was stored before executeInternal returned, so it is returned
     * at once; on the main thread this waits on the delegate.
     */
    public final Object getResult() throws InterruptedException, ExecutionException
    {
        Object ret = null;
        if(this.onMainThread)
        {
            ret = this.delegate.awaitResult();
        }
        else
        {
            ret =  this.result;
        }
        return ret;
    }

    public final boolean cancel(boolean interrupt)
    {
        boolean ret = true;
        if(this.onMainThread)
        {
            ret = this.delegate.cancel(interrupt);
        }

        return ret;
    }

    protected final void publishProgress()
    {
        if(this.onMainThread)
        {
            this.delegate.publishProgress();
        }
    }

    public final boolean isCancelled()
    {
        return this.onMainThread?this.delegate.isCancelled():false;
    }
}
