/*
 * Creates OpenGL ES 2.0 contexts for GLSurfaceView and records in a volatile flag whether the last
 * context has been destroyed. The flag is set before destruction and cleared on creation, and
 * LVSurfaceViewDefault reads it to choose between flushing buffers and finishing its renderer.
 */
package com.drataza;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class LVSurfaceViewDefaultContextFactory implements GLSurfaceView.EGLContextFactory {

    public final boolean isContextLost() {
        return contextLost;
    }

    /**
     * Volatile because GLSurfaceView calls the factory on its GL thread while other threads read
     * the flag.
     */
    private volatile boolean contextLost = false;

    @Override
    public final EGLContext createContext (EGL10 egl, EGLDisplay display, EGLConfig config) {
        // create openGL es 2.0 context
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        final int[] attrList = {
          EGL_CONTEXT_CLIENT_VERSION,
          2,
          EGL10.EGL_NONE
        };
        
        EGLContext mContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrList);
        // Cleared even when eglCreateContext returns EGL_NO_CONTEXT.
        contextLost = false;
        
        return mContext;
    }

    @Override
    public final void destroyContext (EGL10 egl, EGLDisplay display, EGLContext context) {
        contextLost = true;
        egl.eglDestroyContext(display, context);
    }
}
