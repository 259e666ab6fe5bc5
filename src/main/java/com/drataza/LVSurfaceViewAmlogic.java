package com.drataza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Video surface of Amlogic devices; the native engine drives their video layer.
 */
final class LVSurfaceViewAmlogic extends SurfaceView {

    LVSurfaceViewAmlogic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    native void setVideoPixelAspectRatio(float videoPixelAspectRatio);

    native void changeDisplayMode(int displayMode, int videoWidth, int videoHeight);

    static native void pause();

    static native void resume();
}
