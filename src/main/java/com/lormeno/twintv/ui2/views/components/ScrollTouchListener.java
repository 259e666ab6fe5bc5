package com.lormeno.twintv.ui2.views.components;

import android.view.MotionEvent;
import android.view.View;

/**
 * On release, starts following the remote scroll view until it stops moving.
 */
final class ScrollTouchListener implements View.OnTouchListener {
    final RemoteScrollLayoutListener owner;

    ScrollTouchListener(RemoteScrollLayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.scrollView.startAutoScroll();
        }
        return false;
    }
}
