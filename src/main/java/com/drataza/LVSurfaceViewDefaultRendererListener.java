/*
 * Callback that LVSurfaceViewDefault calls before finishing its renderer.
 */
package com.drataza;

public interface LVSurfaceViewDefaultRendererListener {
    public void onRendererDeleted();
}
