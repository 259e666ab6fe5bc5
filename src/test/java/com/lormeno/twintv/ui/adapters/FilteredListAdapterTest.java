/*
 * Builds a one-day start-over adapter over a channel of three programmes and checks that a
 * FilteredListAdapter over it keeps only the rows whose title contains the filter text, whatever
 * its case. A null filter keeps every row. The adapter under test reads its rows from the day
 * adapter it wraps, in that adapter's order.
 */
package com.lormeno.twintv.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgEventMode;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilteredListAdapterTest {

    /** As the start-over list filters one day's programmes. */
    @Test
    public void keepsTheRowsWhoseTitleHoldsTheFilterIgnoringCase() {
        // The shared context, customer settings and display metrics are set up first, before any
        // adapter is constructed, so that the adapters below are built on top of them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidUtilities.setContext(activity);
        AndroidUtilities.initialize(activity);
        new UserSession().setCustomer(new ApplicationSettings());
        DisplayUtils.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        Channel channel = new Channel("c1", "1", "One", "logo", false, true, true, false, false, null);
        // The three programmes cover offsets 0 to 30, 30 to 120 and 120 to 150, one after another.
        channel.setChildren(new ArrayList(Arrays.asList(BaseEpgAdapterTest.event("Morning News", 0, 30),
                BaseEpgAdapterTest.event("Film", 30, 120), BaseEpgAdapterTest.event("Late news", 120, 150))));
        // The window from at(-10) to at(240) brackets the programmes' offsets 0 to 150, so all
        // three rows enter the day adapter.
        BaseEpgAdapter day = new BaseEpgAdapter(activity, null, channel, EpgEventMode.startover,
                BaseEpgAdapterTest.at(-10), BaseEpgAdapterTest.at(240), false);

        // NEWS matches Morning News and Late news but not Film, so two rows remain, in the day
        // adapter's order: index 0 is Morning News and index 1 is Late news.
        FilteredListAdapter filtered = new FilteredListAdapter(day, "NEWS", false);
        assertEquals(2, filtered.getCount());
        assertEquals("Late news", filtered.getEntity(1).getTitle());
        // A null filter drops nothing, so all three rows stay.
        assertEquals(3, new FilteredListAdapter(day, null, false).getCount());
    }
}
