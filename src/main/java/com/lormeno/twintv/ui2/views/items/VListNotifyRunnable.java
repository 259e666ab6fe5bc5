/*
 * Tells a VListCatalogView's adapter that its data changed; with no adapter it does nothing, and
 * the adapter must be a BaseListAdapter.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapters.BaseListAdapter;

final class VListNotifyRunnable implements Runnable {
    final VListCatalogView view;

    VListNotifyRunnable(VListCatalogView verticallistcatalogview) {
        view = verticallistcatalogview;
    }

    @Override
    public final void run() {
        if (view.getAdapter() != null) {
            ((BaseListAdapter) view.getAdapter()).notifyDataSetChanged();
        }
    }
}
