/*
 * Keeps a reference to an LVSurfaceView and answers every SurfaceHolder callback with no action,
 * so registering it changes no surface behavior.
 */
package com.drataza;

import android.view.SurfaceHolder;

final class SurfaceStateListener implements android.view.SurfaceHolder.Callback
{

    SurfaceStateListener(LVSurfaceView lvsurfaceview)
    {
        surfaceView = lvsurfaceview;
    }

    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
    }

    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
    }

    final LVSurfaceView surfaceView;
}
