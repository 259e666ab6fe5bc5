/*
 * Gesture listener that reports a scroll as handled only when it is more vertical than horizontal.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VListScrollGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final VListCatalogView view;

    VListScrollGestureListener(VListCatalogView verticallistcatalogview) {
        super();
        this.view = verticallistcatalogview;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // For distances of 5 across and 12 down it returns true; equal distances return false.
        return Math.abs(distanceY) > Math.abs(distanceX);
    }
}
