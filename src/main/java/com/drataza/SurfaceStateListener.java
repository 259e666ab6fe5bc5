package com.drataza;

import android.view.SurfaceHolder;

/**
 * These callbacks only read the view's tag and change no surface state.
 */
final class SurfaceStateListener implements android.view.SurfaceHolder.Callback
{

    SurfaceStateListener(LVSurfaceView lvsurfaceview)
    {
        surfaceView = lvsurfaceview;
    }

    public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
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
