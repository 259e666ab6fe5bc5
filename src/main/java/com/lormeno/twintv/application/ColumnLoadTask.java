package com.lormeno.twintv.application;

import android.text.format.Time;
import android.view.View;

import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.handlers.DateTimeUtilities;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.ScrollState;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Loads data for the channel column.
 *
 */
final class ColumnLoadTask extends AsyncTask2 {

    /**
     * Field column.
     */
    final ColumnDetail column;

    /**
     * Field item.
     */
    final Entity item;

    /**
     * Field viewHolder.
     */
    final NavigationCursor viewHolder;

    /**
     * Field view.
     */
    final View view;

    /**
     * Field itemView.
     */
    private View itemView;

    /**
     * Field channelList.
     */
    private Catalog channelList;

    /**
     * Constructor.
     * @param columnDetail ColumnDetail
     * @param e Entity
     * @param viewHolderNew NavigationCursor
     * @param v View
     */
    ColumnLoadTask(final ColumnDetail columnDetail,
                          final Entity e,
                          final NavigationCursor viewHolderNew,
                          final View v) {
        this.column = columnDetail;
        this.item = e;
        this.viewHolder = viewHolderNew;
        this.view = v;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        // The first parameter must be the HListCatalogView that is filled in on the UI step.
        this.itemView = ((View[]) params)[0];

        if (this.item instanceof Channel) {
             List<Entity> entityList = new ArrayList<Entity>(this.column.epgDays);
            // add proper requested number of channels
            Time rightNow = new Time();
            // Every generated entry shares one start time: the current time in seconds, passed
            // through getBoundaryTime and converted back to milliseconds.
            rightNow.set(DateTimeUtilities.getBoundaryTime(
                    (int) (System.currentTimeMillis() / 1000L), 0, TimeZone.getDefault()) * 1000L);
            rightNow.normalize(false);

            // For a channel, exactly epgDays entries are built; any other item must be a
            // Catalog, or the cast below throws.
            for (int i = 0; i < this.column.epgDays; ++i) {
                entityList.add(ColumnDetail.buildDayColumn(this.column, (Channel) this.item, i, rightNow, this.viewHolder.getAttributes()));
            }
            this.channelList = new Catalog(entityList);

            // A negative offset gives a positive start index, e.g. -3 starts at 3.
            this.column.pageCount = Math.abs(this.column.epgDaysOffset);

        } else {
            // replace columncontents with the requested list instead
            this.channelList = (Catalog) this.item;
        }

        return this.viewHolder;
    }

    @Override
    protected void getMediaType(final Object result) {
        final NavigationCursor holder = (NavigationCursor) result;
        // A positionIndex of -1 means no saved position, so pageCount is used. Otherwise the
        // index comes from the pixel position, e.g. 900 with a column width of 300 gives 3. The
        // right padding is the screen width minus the column width and horizontal offset.
        if (this.column.positionIndex == -1) {
            ((HListCatalogView) this.itemView).setContent(this.column, 
                            this.view, holder, this.channelList, CatalogLevel.LEVEL2ITEM,
                            -1, this.column.pageCount, this.column.dummyWidthLeft,
                            DisplayUtils.getScreenWidth() - this.column.getItemWidth()
                                    - this.column.dummyWidthLeft,
                            false, ScrollState.one);
        } else {
            ((HListCatalogView) this.itemView).setContent(this.column,
                            this.view, holder, this.channelList, CatalogLevel.LEVEL2ITEM, -1,
                            this.column.positionIndex / this.column.getItemWidth(),
                            this.column.dummyWidthLeft,
                            DisplayUtils.getScreenWidth() - this.column.getItemWidth()
                                    - this.column.dummyWidthLeft,
                            false, ScrollState.one);
        }
    }
}
