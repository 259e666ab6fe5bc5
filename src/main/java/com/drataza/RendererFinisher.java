/*
 * Ends the renderer's native work and then wakes any thread waiting on the renderer's monitor; it
 * does nothing while the view has no renderer.
 */
package com.drataza;

final class RendererFinisher implements Runnable
{

    RendererFinisher(LVSurfaceViewDefault lvsurfaceviewdefault)
    {
        view = lvsurfaceviewdefault;
    }

    public final void run()
    {
        if (view.mRenderer != null) {
            view.mRenderer.nativeFinish();
            synchronized (view.mRenderer) {
                view.mRenderer.notify();
            }
        }
    }

    final LVSurfaceViewDefault view;
}
