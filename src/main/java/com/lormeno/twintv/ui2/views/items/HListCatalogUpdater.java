/*
 * Runnable that tells the row's adapter and the horizontal list that the data changed. For an EPG
 * adapter it then moves the list to the entry at the anchor time.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui2.adapter.EpgAdapter;

final class HListCatalogUpdater
    implements Runnable
{

    final HListCatalogView view;

    HListCatalogUpdater(HListCatalogView hlistcatalogview)
    {
        view = hlistcatalogview;
    }

    @Override
    public final void run()
    {
        // Before its load task has set the adapter, the load binds the changed content itself.
        if(view.itemsList.getListAdapter() == null)
            return;
        ((BaseListAdapter)view.itemsList.getListAdapter()).notifyDataSetChanged();
        // Both the adapter's observers and the custom list view are notified, since the list
        // tracks its own data state.
        view.itemsList.notifyDataChanged();
        // Only EPG rows scroll to the anchor time; other adapters just redraw in place.
        if((BaseListAdapter)view.itemsList.getListAdapter() instanceof EpgAdapter)
        {
            int i = ((EpgAdapter)view.itemsList.getListAdapter()).positionOfTime(view.anchorTime);
            view.isPositionVisible(i);
        }
    }
}
