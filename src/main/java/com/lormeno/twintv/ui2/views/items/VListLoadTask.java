/*
 * Builds the list adapter in doInBackground via createAdapter, and in getMediaType installs it on
 * the VListCatalogView.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;

final class VListLoadTask extends AsyncTask2 {
    final VListCatalogView view;

    VListLoadTask(VListCatalogView verticallistcatalogview) {
        super();
        view = verticallistcatalogview;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return view.createAdapter();
    }

    @Override
    protected final void getMediaType(Object obj) {
        BaseListAdapter baselistadapter = (BaseListAdapter) obj;
        view.setAdapter(baselistadapter);
        // A negative position means there is no selection to restore. State is restored, and
        // onDataReady called, only when savedState exists.
        if (view.position >= 0) {
            view.setSelection(view.position);
        }
        if (view.savedState != null) {
            view.restoreState(view.savedState);
            VListCatalogView.onDataReady(view);
        }
    }
}
