/*
 * Invalidates every HorizontalListView in the detail screen's channel list, and is registered as
 * each row list's detach listener.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui2.interfaces.Refreshable;

final class EpgDetailRowCallback implements Refreshable {
    final EpgDetailRowAdapter adapter;

    EpgDetailRowCallback(EpgDetailRowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void refresh() {
        // Reaches the list through the adapter's host activity.
        DisplayUtils.invalidateOfType(adapter.epgDetail.listView, HorizontalListView.class);
    }
}
