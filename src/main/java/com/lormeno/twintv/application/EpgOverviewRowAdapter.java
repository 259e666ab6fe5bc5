/*
 * Builds the rows of the overview EPG. Each row reuses or inflates a layout, binds the channel
 * button, and empties the event list. It then queues a ChannelLoadTask that loads the channel's
 * events in the background and later installs and scrolls them. The task is stored on the list as
 * its data holder, so the row and its pending load stay linked.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.TaskQueue;
import com.lormeno.twintv.ui.adapters.BaseChannelAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.components.ScrollState;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ItemStyle;

import junit.framework.Assert;

final class EpgOverviewRowAdapter extends BaseChannelAdapter {
    final EpgOverview epgOverview;

    EpgOverviewRowAdapter(EpgOverview epgOverview, Catalog catalog) {
        super(catalog);
        this.epgOverview = epgOverview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity channel = getEntity(position);
        // Every catalog entry must be a Channel.
        Assert.assertTrue(channel instanceof Channel);
        // The cursor is the static state path plus this row's position, and it is also passed to
        // the queue with the task.
        NavigationCursor playbackContext = new NavigationCursor(EpgOverview.state, false);
        playbackContext.push(position);
        OneRow rowLayout;
        // Recycled rows are reused here, so the steps below must clear everything left from the
        // row's previous channel.
        if (convertView != null) {
            rowLayout = (OneRow) convertView;
        } else {
            rowLayout = (OneRow) View.inflate(this.epgOverview, R.layout.oneepgrow, null);
        }
        rowLayout.setRowHeight(this.epgOverview.rowHeight);
        EpgChannelView epgChannelView = (EpgChannelView) rowLayout.findViewById(R.id.epgchannelview);
        // Removes the old logo, so a recycled row never shows the previous channel's logo while
        // the new one binds.
        epgChannelView.clearLogo();
        epgChannelView.bind(playbackContext, (Catalog) channel, ItemStyle.button);
        MyHorizontalListView eventView = (MyHorizontalListView) rowLayout.findViewById(R.id.row_horizontallistview);
        // Clears the previous channel's events, because the new ones only arrive when the load
        // task completes.
        eventView.reset();
        // Only left padding is applied and there is no right padding, unlike the detail rows.
        eventView.setSelectionWithPadding(ScrollState.none, this.epgOverview.dummyWidthLeft, 0, true);
        ChannelLoadTask loadTask = new ChannelLoadTask(this, channel, eventView);
        // The list keeps a reference to its own pending load task.
        eventView.setDataHolder(loadTask);
        TaskQueue.getInstance().enqueue(loadTask, playbackContext);
        return rowLayout;
    }

    @Override
    public int getChannelWidth() {
        // This matches the detail width: 1920 - 200 - 100 = 1620 pixels.
        return DisplayUtils.getScreenWidth() - ((int) AndroidUtilities.getContext().getResources().getDimension(R.dimen.epgdummyview_widthleft)) -
            ((int) AndroidUtilities.getContext().getResources().getDimension(R.dimen.epgdummyview_widthright));
    }
}
