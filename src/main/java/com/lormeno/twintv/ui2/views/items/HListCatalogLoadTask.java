/*
 * Builds the list adapter for a horizontal catalog row in the background and installs it
 * afterwards. doInBackground expects the list ViewGroup and an Integer position as its first two
 * arguments. It returns an EpgAdapter when the view has both start and end times, otherwise an
 * EpgBaseAdapter over the catalog item. getMediaType limits the adapter to startIndex and
 * itemCount, sets it on the list, then positions the list at the given position or at the entry
 * for the anchor time.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.ViewGroup;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.items.EpgEventMode;
import com.lormeno.twintv.ui2.adapter.EpgAdapter;
import com.lormeno.twintv.ui2.adapter.EpgBaseAdapter;

final class HListCatalogLoadTask extends AsyncTask2
{

    final HListCatalogView view;
    final ViewFactory provider;
    final int startIndex;
    final int itemCount;

    private ViewGroup listView;
    private int position;

    HListCatalogLoadTask(HListCatalogView hlistcatalogview, ViewFactory provider2, int start, int count)
    {
        view = hlistcatalogview;
        provider = provider2;
        startIndex = start;
        itemCount = count;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // listView and position are kept in fields so that getMediaType can use them after the
        // background step.
        listView = (ViewGroup)aobj[0];
        position = ((Integer)aobj[1]).intValue();
        if(view.startTime != null && view.endTime != null)
            return new EpgAdapter(view.getContext(), provider, view.clickListener, (Channel)view.catalogItem, EpgEventMode.detail, view.startTime, view.endTime, view.displayMode);
        else
            return new EpgBaseAdapter(view.getContext(), provider, new NavigationCursor(view.clickListener, true), view.catalogItem, true, view.displayMode);
    }

    @Override
    protected final void getMediaType(Object result)
    {
        BaseListAdapter baselistadapter = (BaseListAdapter)result;
        // The range is set before the adapter is attached, so the list only ever sees the limited
        // slice.
        baselistadapter.setRange(startIndex, itemCount);
        ((MyHorizontalListView)listView).setListAdapter(baselistadapter);
        if(view.anchorTime == null)
        {
            view.isPositionReady(position);
            return;
        } else
        {
            // This cast needs anchorTime to be set only when startTime and endTime are too; with
            // an EpgBaseAdapter it throws ClassCastException.
            int i = ((EpgAdapter)baselistadapter).positionOfTime(view.anchorTime);
            view.isPositionVisible(i);
            return;
        }
    }
}
