/*
 * Loads the guide for one overview row in two phases. doInBackground fills the channel's children
 * and builds an event adapter from the NavigationCursor passed as the first parameter. The result
 * hook getMediaType then installs that adapter in the row's horizontal list and scrolls it to the
 * overview's selected time.
 */
package com.lormeno.twintv.application;

import android.os.Build;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;

final class ChannelLoadTask extends AsyncTask2 {
    final EpgOverviewRowAdapter rowAdapter;
    final Entity channel;
    final MyHorizontalListView listView;

    ChannelLoadTask(EpgOverviewRowAdapter rowAdapter, Entity channel, MyHorizontalListView listView) {
        this.rowAdapter = rowAdapter;
        this.channel = channel;
        this.listView = listView;
    }

    @Override
    protected Object doInBackground(Object... params) {
        ((Channel) this.channel).loadChildren();
        // params[0] must be a NavigationCursor.
        return this.rowAdapter.epgOverview.createEventAdapter((NavigationCursor) params[0], (Channel) this.channel);
    }

    @Override
    protected void getMediaType(Object result) {
        BaseListAdapter event = (BaseListAdapter) result;
        this.listView.setScrollCallback(this.rowAdapter.epgOverview);
        // A content change (its guide loaded) may have reset the channel since the load: the adapter reads it again.
        event.notifyDataSetChanged();
        // A channel with no children gets no adapter, so the row stays as EpgOverviewRowAdapter
        // reset it.
        if (((Channel) this.channel).hasChildren()) {
            this.listView.setListAdapter(event);
            // This centres the selected time on screen: an offset of 3000 on a 1920-pixel screen
            // scrolls to 3000 - 960 = 2040.
            this.listView.requestScrollToOffset(((BaseEpgAdapter) event).getOffsetForTime(this.rowAdapter.epgOverview.selectedTime) - (DisplayUtils.getScreenWidth() / 2));
        }
        // Detach listeners are set only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            this.listView.setDetachListener(new ChannelLoadCallback(this));
        }
    }
}
