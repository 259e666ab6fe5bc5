/*
 * Builds the rows of the detail EPG. Each row pairs a channel button with a horizontal list of
 * that channel's events, built synchronously and scrolled to the detail screen's current time. The
 * lists report scrolling back to EpgDetail, and on API 19+ a detach callback invalidates the rows.
 * The channel-area width leaves room for the left and right padding dimens.
 */
package com.lormeno.twintv.application;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.adapters.BaseChannelAdapter;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.HorizontalListCallback;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.components.ScrollState;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ItemStyle;

import junit.framework.Assert;

final class EpgDetailRowAdapter extends BaseChannelAdapter {
    final EpgDetail epgDetail;

    EpgDetailRowAdapter(EpgDetail hostActivity, Catalog catalog) {
        super(catalog);
        this.epgDetail = hostActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity channel = getEntity(position);
        // Every entry in the catalog is expected to be a Channel.
        Assert.assertTrue(channel instanceof Channel);
        // The cursor is the static selection path plus this row's position, and both the channel
        // view and the event adapter receive it.
        NavigationCursor context = new NavigationCursor(EpgDetail.selection, false);
        context.push(position);
        // A fresh row is inflated on every call, even when convertView is given, so recycled views
        // are never reused.
        OneRow rowView = (OneRow) View.inflate(this.epgDetail, R.layout.oneepgrow_detailed, null);
        rowView.setRowHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        EpgChannelView epgChannelView = (EpgChannelView) rowView.findViewById(R.id.epgchannelview);
        epgChannelView.bind(context, (Catalog) channel, ItemStyle.button);
        MyHorizontalListView eventView = (MyHorizontalListView) rowView.findViewById(R.id.row_horizontallistview);
        // The left and right padding here use the same dimens that getChannelWidth subtracts.
        eventView.setSelectionWithPadding(ScrollState.one, (int) (this.epgDetail.getResources()).getDimension(R.dimen.epgdummyview_widthleft),
            (int) (this.epgDetail.getResources()).getDimension(R.dimen.epgdummyview_widthright), true);
        // The adapter is built on the calling thread, unlike the overview, which uses a queued
        // task.
        eventView.setListAdapter(this.epgDetail.createEventAdapter(context, (Channel) channel));
        eventView.setScrollCallback(this.epgDetail);
        // The adapter must be set before this line, because the offset is read from it.
        eventView.requestScrollToOffset(((BaseEpgAdapter) eventView.getListAdapter()).getOffsetForTime(this.epgDetail.currentTime));
        // The detach listener is attached only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            eventView.setDetachListener(new EpgDetailRowCallback(this));
        }
        // The discarded recycled row stops reporting scrolls to EpgDetail, so only live rows drive
        // it.
        if (convertView != null) {
            ((MyHorizontalListView) convertView.findViewById(R.id.row_horizontallistview)).setScrollCallback((HorizontalListCallback) null);
        }
        return rowView;
    }

    @Override
    public int getChannelWidth() {
        // Screen width minus both padding dimens: 1920 - 200 - 100 = 1620 pixels.
        return DisplayUtils.getScreenWidth() - ((int) AndroidUtilities.getContext().getResources().getDimension(R.dimen.epgdummyview_widthleft)) -
            ((int) AndroidUtilities.getContext().getResources().getDimension(R.dimen.epgdummyview_widthright));
    }
}
