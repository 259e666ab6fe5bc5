/*
 * Tracks the TextureView's current SurfaceTexture in the view's extra field, releasing a replaced
 * one, and signals the handler with code 12001 whenever a texture becomes available.
 */
package com.drataza;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

final class SurfaceTextureCallback implements android.view.TextureView.SurfaceTextureListener
{

    SurfaceTextureCallback(LVSurfaceView lvsurfaceview, Handler handler1)
    {
        view = lvsurfaceview;
        handler = handler1;
    }

    public final void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int width, int height)
    {
        SurfaceTexture savedTexture = (SurfaceTexture)view.extra;
        view.extra = surfacetexture;
        // A texture identical to the stored one is not released, since it is still in use.
        if (surfacetexture != savedTexture && savedTexture != null)
            savedTexture.release();
        Message message = handler.obtainMessage(12001, null);
        handler.dispatchMessage(message);
    }

    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture)
    {
        // Returning false while extra holds a texture tells TextureView not to release it; this
        // class releases it when a different texture replaces it.
        return view.extra == null;
    }

    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int width, int height)
    {
    }

    public final void onSurfaceTextureUpdated(SurfaceTexture surfacetexture)
    {
    }

    final Handler handler;
    final LVSurfaceView view;
}
