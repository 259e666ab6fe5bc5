/*
 * Prepares a DetailedCatalogView. getAlias builds its views and sets the header, doInBackground
 * creates the EPG adapter for its catalog, and getMediaType stores that adapter on the view. The
 * view's item must be a Catalog for the cast in doInBackground.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui2.adapter.EpgBaseAdapter;

final class DetailedCatalogLoadTask extends AsyncTask2 {
    final DetailedCatalogView view;

    DetailedCatalogLoadTask(DetailedCatalogView detailedcatalogview) {
        this.view = detailedcatalogview;
    }

    @Override
	protected final Object doInBackground(Object[] params) {
        // Builds the adapter from the view's data source, cursor and catalog at LEVEL3ITEM.
        return new EpgBaseAdapter(view.getContext(), view.dataSource, view.navigationCursor, (Catalog) view.getItem(), true, CatalogLevel.LEVEL3ITEM);
    }

    @Override
	protected final void getMediaType(Object obj) {
        BaseListAdapter baselistadapter = (BaseListAdapter) obj;
        view.adapter = baselistadapter;
        // tick runs only when the view's data is already marked as loaded; otherwise the adapter
        // is just stored.
        if (view.dataLoaded) {
            view.tick();
        }
    }

    @Override
	protected final void getAlias() {
        view.initViews();
        // A plain String title is styled with s20_bold_white; any other title text is set
        // unchanged.
        if (view.getItem().getTitleText() instanceof String) {
            view.headerView.setText(DisplayUtils.createStyledText(view.getContext(), view.getItem().getTitle(), R.style.s20_bold_white));
        } else {
            view.headerView.setText(view.getItem().getTitleText());
        }
    }
}
