/*
 * Channel adapter whose rows are created by the catalog view's itemFactory, each with its own
 * navigation cursor.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.adapters.BaseChannelAdapter;

final class VListAdapter extends BaseChannelAdapter {
    final VListCatalogView catalogView;

    VListAdapter(VListCatalogView verticallistcatalogview, Catalog catalog) {
        super(catalog);
        catalogView = verticallistcatalogview;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        Entity entity = getEntity(i);
        // A new cursor is built for each row from catalogState, with the row's cursor position
        // pushed, so each view carries its own path. The recycled view is passed to createView
        // along with the click handler.
        NavigationCursor navigationcursor = new NavigationCursor(catalogView.catalogState, true);
        navigationcursor.push(getCursorPosition(i));
        return catalogView.itemFactory.createView(view, navigationcursor, entity, catalogView.clickHandler, null);
    }

    @Override
    public final int getHeaderCount() {
        return 0;
    }
}
