/*
 * Applies a drag move in the service list popup's list: the adapter moves the item from position
 * from to position to, then all visible rows are redrawn. With any other kind of adapter the move
 * is ignored.
 */
package com.lormeno.twintv.ui2.dialog;

import android.widget.ListAdapter;

import com.galsaren.dragndrop.DragNDropAdapter;
import com.galsaren.dragndrop.OnItemMoveListener;

final class ReorderListener implements OnItemMoveListener
{
    final ServiceListPopup popup;
    
    ReorderListener(final ServiceListPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public final void onItemMove(final int from, final int to) {
        final ListAdapter adapter = this.popup.listView.getAdapter();
        if (adapter instanceof DragNDropAdapter) {
            ((DragNDropAdapter)adapter).onItemMove(from, to);
            this.popup.listView.invalidateViews();
        }
    }
}
