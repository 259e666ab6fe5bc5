/*
 * Chooses an EGL config in two steps. eglChooseConfig first filters with a minimal spec: at least
 * 4 bits per RGB channel, renderable as ES 2.0. Then the first returned config is taken whose
 * depth and stencil meet the minimums and whose RGBA sizes are exactly 8/8/8/8. Returns null when
 * none matches exactly, and throws IllegalArgumentException when EGL reports no config at all.
 */
package com.drataza;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final class LVSurfaceViewDefaultEglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
    /**
     * EGL treats these sizes as lower bounds, so 8-bit configs pass this filter too.
     */
    private static int[] configSpec = {
      EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE,
      4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE,
      renderableType, EGL10.EGL_NONE
    };
    
    /**
     * One-element output buffer reused by every getConfigAttrib call.
     */
    private int[] tmpValue = new int[1];

    /**
     * Exact sizes required by chooseMatchingConfig; 8 bits of alpha go with the view's translucent
     * surface.
     */
    protected int redSize = 8;
    protected int greenSize = 8;
    protected int blueSize = 8;
    protected int alphaSize = 8;
    /**
     * Zero lets any depth and stencil size pass.
     */
    protected int minDepth = 0;
    protected int minStencil = 0;

    public LVSurfaceViewDefaultEglConfigChooser () {
    }

    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
      if (egl.eglGetConfigAttrib(display, config, attribute, tmpValue)) {
        return tmpValue[0];
      }
      else {
        // A failed query gives 0, which passes the depth and stencil checks but fails every color
        // check.
        return 0;
      }
    }

    private EGLConfig chooseMatchingConfig (EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
      for (EGLConfig config : configs) {
        // examine depth and stencil first, then the color sizes
        int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
        int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

        if ((d >= minDepth) && (s >= minStencil)) {
          int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
          int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
          int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
          int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);

          // if we found a match, get out
          if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
            return config;
          }
        }
      }

      return null;
    }            
    
    @Override
    public final EGLConfig chooseConfig (EGL10 egl, EGLDisplay display) {

        // through EGLConfigChooser , only one config is returned.
        // so only get the compitible one.
        int[] numConfig = new int[1];
        // With a null array this call only writes the number of matching configs into numConfig.
        egl.eglChooseConfig (display, configSpec, null, 0, numConfig);
        int configSize = numConfig[0];
        if (configSize <= 0) {
          throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[configSize];
        // The second call fills the array sized from the count above.
        egl.eglChooseConfig(display, configSpec, configs, configSize, numConfig);        
        return chooseMatchingConfig(egl, display, configs);
    }
}
