/*
 * Forwards a channel picked in the channel selection dialog to the overview, which rebuilds its
 * service list for that catalog.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialog.ChannelSelectListener;

final class EpgOverviewChannelListener implements ChannelSelectListener {
    final EpgOverview epgOverview;

    EpgOverviewChannelListener(EpgOverview epgOverview) {
        this.epgOverview = epgOverview;
    }

    @Override
    public final void onChannelSelected(Catalog channel) {
        // The chosen catalog is passed through unchanged.
        this.epgOverview.updateServiceList(channel);
    }
}
