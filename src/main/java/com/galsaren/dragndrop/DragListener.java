package com.galsaren.dragndrop;

import android.view.View;

/**
 * Told when a row is picked up for dragging and when it is let go. The view may be null at stop.
 */
public interface DragListener {

    void onDragStart(View view);

    void onDragStop(View view);
}
