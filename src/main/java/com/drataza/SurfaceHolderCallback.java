/*
 * Reacts only to surface creation, sending message code 12000 with the view to the given handler;
 * the other two callbacks do nothing.
 */
package com.drataza;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

final class SurfaceHolderCallback implements android.view.SurfaceHolder.Callback
{

    SurfaceHolderCallback(LVSurfaceView lvsurfaceview, Handler handler)
    {
        view = lvsurfaceview;
        mRefreshHandler = handler;
    }

    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Message message = mRefreshHandler.obtainMessage(12000, view);
        // dispatchMessage runs handleMessage at once on the calling thread instead of queuing the
        // message.
        mRefreshHandler.dispatchMessage(message);
    }

    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
    }

    final Handler mRefreshHandler;
    final LVSurfaceView view;
}
