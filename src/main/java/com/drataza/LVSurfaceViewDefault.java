/*
 * A GLSurfaceView that draws through LVRenderer on a translucent surface. It uses its own EGL
 * config chooser and a context factory that records when the context is destroyed. Pause and
 * resume only change the render mode and leave the GL thread running. When the surface is created,
 * the renderer's native init runs. When the surface is destroyed, buffers are flushed if the
 * context is already gone; otherwise the renderer is finished on the GL thread with a wait of up
 * to 2 s, after which mRenderer is null and stillValid reports false.
 */
package com.drataza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

public class LVSurfaceViewDefault extends GLSurfaceView implements SurfaceHolder.Callback {

    public LVSurfaceViewDefault(Context context, AttributeSet attrs) {
        super(context ,attrs);
        // detect openGLES version
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0. A
        // lower version is only logged, and setup continues unchanged.
        final boolean backgroundTransparencySupport = info.reqGlEsVersion >= 0x00020000;
        
        if (!backgroundTransparencySupport) {
        	Log.w(TAG, "OpenGLES20 not supported");
        }
        
        // make it translucent
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        setEGLConfigChooser(new LVSurfaceViewDefaultEglConfigChooser());
        setEGLContextFactory(contextFactory);
        // GLSurfaceView throws IllegalStateException if the config chooser or context factory is
        // set after setRenderer, so the order of these calls matters.
        setRenderer(mRenderer);
        mRenderer.prepare();
        rendererReady = true;
        getHolder().addCallback(this);
    }

    public final void setOnRendererDeletedListener(LVSurfaceViewDefaultRendererListener listener) {
        rendererDeletedListener = listener;
    }

    @Override
    public void onPause() {
        // Unlike GLSurfaceView.onPause, this keeps the GL thread and context alive; frames are
        // drawn only when requested.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if(mRenderer != null ) {
            mRenderer.nativeInit();
        }
    }

    @Override
    public void surfaceDestroyed (SurfaceHolder holder) {
        if(mRenderer != null ) {
            // True once the factory's destroyContext has run, in which case only buffers are
            // flushed and the renderer is kept.
            if(true == contextFactory.isContextLost()) {
                mRenderer.nativeFlushBuffers();
            } else {
                if(rendererDeletedListener != null) {
                    rendererDeletedListener.onRendererDeleted();
                }

                if(mRenderer != null) {
                    // RendererFinisher runs on the GL thread. The wait ends on a notify on
                    // mRenderer or after 2000 ms, and an interruption is ignored.
                    queueEvent (new RendererFinisher (this));
                    synchronized (mRenderer) {
                        try {
                            mRenderer.wait (2000);
                        } catch (InterruptedException ex) {
                        }
                    }
                    // From here stillValid returns false and surfaceCreated skips nativeInit.
                    mRenderer = null;
                }
            }
        }
        super.surfaceDestroyed(holder);
    }

    boolean stillValid() {
        return mRenderer != null;
    }

    static String TAG = "LVSurfaceViewDefault";
    private static boolean initialized = false;
    private boolean rendererReady = false;
    private LVSurfaceViewDefaultRendererListener rendererDeletedListener;
    LVRenderer mRenderer;
    LVSurfaceViewDefaultContextFactory contextFactory;

    static {
        // preload libs
        initialized = NativeLibraryInfo.loadLibraries();
    }

    {
        // Instance initializers run before the constructor body, so both objects exist when the
        // constructor hands them to GLSurfaceView.
        mRenderer = new LVRenderer();
        contextFactory = new LVSurfaceViewDefaultContextFactory();
    }
}
