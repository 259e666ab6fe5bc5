/*
 * Tells the list adapter of a DetailedCatalogView that its data changed, and does nothing while
 * the list or its adapter is null; the adapter must be a BaseListAdapter.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapters.BaseListAdapter;

final class DetailedCatalogNotifyRunnable implements Runnable {
    final DetailedCatalogView view;

    DetailedCatalogNotifyRunnable(DetailedCatalogView detailedcatalogview) {
        this.view = detailedcatalogview;
    }

    @Override
    public final void run() {
        if (view.listView != null && view.listView.getAdapter() != null) {
            ((BaseListAdapter) view.listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
