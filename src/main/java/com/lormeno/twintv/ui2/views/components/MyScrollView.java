/*
 * A ScrollView with no fading edge that intercepts a touch only when its own intercept logic and a
 * VerticalScrollListener gesture detector both return true.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lormeno.twintv.ui.layout.VerticalScrollListener;

public class MyScrollView extends ScrollView {
    private GestureDetector gestureDetector;


    public MyScrollView(Context context, AttributeSet attr) {
        super(context, attr);

        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
        this.setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the detector only sees the events that the ScrollView itself
        // would already intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

}
