/*
 * Invalidates every HorizontalListView under the overview's channel list, and ChannelLoadTask
 * registers it as the row's detach listener.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui2.interfaces.Refreshable;

final class ChannelLoadCallback implements Refreshable {
    final ChannelLoadTask task;

    ChannelLoadCallback(ChannelLoadTask task) {
        this.task = task;
    }

    @Override
    public final void refresh() {
        // Walks from the task to its row adapter and then to the shared EPG overview list.
        DisplayUtils.invalidateOfType(this.task.rowAdapter.epgOverview.listView, HorizontalListView.class);
    }
}
