/*
 * Gesture listener whose onScroll returns true only when a scroll step moves more vertically than
 * horizontally.
 */
package com.lormeno.twintv.ui.layout;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Equal movement on both axes returns false.
        return Math.abs(distanceY) > Math.abs(distanceX);

    }
}
