/*
 * Handles a row removed by drag in the service list popup. It reads the catalog, removes the row
 * through the adapter and redraws; in edit mode it also moves the active service list to the first
 * loaded child when the removed one was active, applies action 3 for the catalog and logs the
 * close.
 */
package com.lormeno.twintv.ui2.dialog;

import android.widget.ListAdapter;

import com.galsaren.dragndrop.DragNDropAdapter;
import com.galsaren.dragndrop.OnItemRemoveListener;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.contract.ServiceListManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.views.items.ItemMode;

final class DragRemoveListener implements OnItemRemoveListener
{
    final ServiceListPopup popup;
    
    DragRemoveListener(final ServiceListPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public final void onItemRemove(final int position) {
        final ListAdapter adapter = this.popup.listView.getAdapter();
        if (adapter instanceof DragNDropAdapter) {
            // Read before onItemRemove, since afterwards this position holds a different item.
            final Catalog catalog = (Catalog)adapter.getItem(position);
            ((DragNDropAdapter)adapter).onItemRemove(position);
            this.popup.listView.invalidateViews();
            if (this.popup.state == ItemMode.edit) {
                final ServiceListManager serviceListManager = HandlerRegistry.getInstance().getServiceListHandlers()[0];
                // The active list is compared by unique id, and reassigned only when loadChildren
                // returns at least one entry.
                if (catalog.getUniqueId().equals(serviceListManager.getActiveServiceList()) && this.popup.serviceLists.loadChildren().size() > 0) {
                    serviceListManager.setActiveServiceList((Catalog)this.popup.serviceLists.loadChildren().get(0));
                }
                this.popup.applyServiceListAction(catalog, null, 3);
                this.popup.logClose(true);
            }
        }
    }
}
