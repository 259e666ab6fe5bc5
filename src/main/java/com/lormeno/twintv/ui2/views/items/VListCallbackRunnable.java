/*
 * Tells the view's scroll listener, if one is set, that the list was refreshed; with no listener
 * it does nothing.
 */
package com.lormeno.twintv.ui2.views.items;

final class VListCallbackRunnable implements Runnable {
    final VListCatalogView view;

    VListCallbackRunnable(VListCatalogView verticallistcatalogview) {
        view = verticallistcatalogview;
    }

    @Override
    public final void run() {
        if (view.scrollListener != null) {
            view.scrollListener.onListRefreshed(view);
        }
    }
}
