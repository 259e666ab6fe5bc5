/*
 * Receives events from a horizontal list view; in HorizontalListView, fillList calls
 * onOffsetClamped when the last item fixes the maximum offset, and onLayout calls
 * onPositionChanged.
 */
package com.lormeno.twintv.ui.views;

import com.lormeno.twintv.ui.views.components.HorizontalListView;

public interface HorizontalListCallback {
    void onOffsetClamped(int offsetRequested);

    void onPositionChanged(HorizontalListView bar, int position);

    boolean onEdgeReached(int leftOffset);

    boolean onFlingRequested(int direction, float velocityX);

    boolean onScrollRequested(int direction);
}
