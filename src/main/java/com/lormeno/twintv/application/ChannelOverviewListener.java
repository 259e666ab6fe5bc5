package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialog.ChannelSelectListener;

/**
 * This class is triggered when the user taps on a grid item.
 * It opens the corresponding channel folder as a service list.
 *
 */

final class ChannelOverviewListener implements ChannelSelectListener {
    /**
     * field overview.
     */
    final ChannelOverview overview;

    /**
     * Constructor for ChannelOverviewListener.
     * @param channelOverview ChannelOverview
     */
    ChannelOverviewListener(final ChannelOverview channelOverview) {
        overview = channelOverview;
    }
    @Override
    public final void onChannelSelected(Catalog folder) {
        // The tapped folder is handed straight to the overview, which opens it as a service list;
        // no null check is made here.
        overview.showServiceList(folder);
    }
}
