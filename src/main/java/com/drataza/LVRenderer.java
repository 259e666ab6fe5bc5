/*
 * Hands the GL thread's callbacks to native code: each surface size change goes to nativeResize
 * and each frame to nativeRender, while the other natives are left to callers in the package.
 */
package com.drataza;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the GL video view. The drawing is done by the native engine.
 */
final class LVRenderer implements GLSurfaceView.Renderer {

    /**
     * Nothing is set up on the Java side.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    public void onDrawFrame(GL10 gl) {
        nativeRender();
    }

    native void prepare();

    native void nativeInit();

    native void nativeFlushBuffers();

    native void nativeFinish();

    private native void nativeResize(int width, int height);

    private native void nativeRender();
}
