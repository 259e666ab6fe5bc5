/*
 * Drag callbacks for the service list popup's list: the dragged row is shown pressed while
 * dragging, and when the drag ends the adapter is told its data changed so the rows redraw in
 * their new order.
 */
package com.lormeno.twintv.ui2.dialog;

import android.view.View;

import com.galsaren.dragndrop.DragListener;
import com.galsaren.dragndrop.DragNDropAdapter;

final class DragCallbacks implements DragListener
{
    final ServiceListPopup popup;
    
    DragCallbacks(final ServiceListPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public final void onDragStart(final View view) {
        ServiceListPopup.setViewPressed(view, true);
    }
    
    @Override
    public final void onDragStop(final View view) {
        if (view != null) {
            ServiceListPopup.setViewPressed(view, false);
        }
        ((DragNDropAdapter)this.popup.listView.getAdapter()).notifyDataSetChanged();
    }
}
