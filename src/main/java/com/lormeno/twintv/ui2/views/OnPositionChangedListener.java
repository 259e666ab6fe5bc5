package com.lormeno.twintv.ui2.views;

/**
 * The value passed is the new position; its meaning is set by the caller.
 */
public interface OnPositionChangedListener {
    void onPositionChanged(int position);
}
