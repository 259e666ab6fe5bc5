package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.adapters.BaseChannelAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ItemStyle;

/**
 * Adapter for the channel grid. It pads the last row with invisible cells so the grid
 * always consists of complete rows, and mirrors the columns in right-to-left layouts.
 *
 */
final class ChannelGridAdapter extends BaseChannelAdapter {
    /**
     * Field overview.
     */
    final ChannelOverview overview;

    /**
     * Constructor ChannelGridAdapter.
     * @param channelOverview ChannelOverview
     * @param items Catalog
     */
    ChannelGridAdapter(final ChannelOverview channelOverview, final Catalog items) {
        super(items);
        this.overview = channelOverview;
    }

    @Override
    public final View getView(int position, final View convertView, final ViewGroup parent) {
        EpgChannelView returnView = null;
        boolean fill = true;

        if (RtlLayout.isRtl()) {
            final int numViews = EpgChannelView.getNumColumns(this.overview);
            // Mirrors the column inside its row: with 4 columns, position 5 (row 1, column 1)
            // becomes 4 + (4 - 1 - 1) = 6.
            position = (position / numViews) * numViews + (numViews - position % numViews - 1);
        }

        //figure out whether we want to fill this position or leave an empty epgchannelview
        if (position >= super.getCount()) {
            fill = false;
            position = 0;
        }

        // get a channel entity for this position
        final Entity entity = getEntity(position);
        // An entity that is not a Catalog yields a null view.
        if (entity instanceof Catalog) {
            final NavigationCursor holder = new NavigationCursor(ChannelOverview.selection, false);
            holder.push(position);

            // use cached view if available
            if ((convertView != null)
                    && (convertView instanceof EpgChannelView)) {
                // Only an EpgChannelView is reused; any other recycled view is replaced by a fresh
                // inflate.
                returnView = (EpgChannelView) convertView;
            } else {
                returnView = (EpgChannelView) View.inflate(
                                this.overview, R.layout.epgchannelview, null);
            }

            returnView.bind(holder, (Catalog) entity, ItemStyle.button);
            returnView.setVisibility(fill ? View.VISIBLE : View.INVISIBLE);
        }

        return returnView;
    }

    @Override
    public int getCount() {
        //make sure there is an exact row number
        int numColumns = EpgChannelView.getNumColumns(this.overview);
        // Rounds up to whole rows: 10 channels in 4 columns give 4 * ((10 - 1) / 4 + 1) = 12. With
        // no channels, no rows are reported.
        return super.getCount() == 0 ? 0 : numColumns * ((super.getCount() - 1) / numColumns + 1);  
    }

    @Override
    public int getChannelWidth() {
        // Width is the screen width minus the left and right dummy view widths.
        return DisplayUtils.getScreenWidth() - 
        		(int) AndroidUtilities.getActivity().getResources().
                            getDimension(R.dimen.epgdummyview_widthleft) -
                            (int) AndroidUtilities.getActivity().getResources().
                            getDimension(R.dimen.epgdummyview_widthright);
    }
}
