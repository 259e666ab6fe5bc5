/*
 * Checks how EpgAdapter maps times to cards and pixel positions over one channel holding four
 * one-hour events. In detail mode each shown event is one card of DetailedItemView.getItemWidth(),
 * so positions step by whole cards. In timeDep mode a position is a left margin plus the minutes
 * since the window start times DisplayUtils.getMinutePixels(). setUp sets the static context and
 * display metrics before any adapter is built.
 */
package com.lormeno.twintv.ui2.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.format.Time;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgEventMode;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The EPG row of the detail screen: which events it shows and where each time lies. */
@RunWith(RobolectricTestRunner.class)
public class EpgAdapterTest {

    private Channel channel;

    @Before
    public void setUp() {
        // The tests read the context and minute width back through AndroidUtilities and
        // DisplayUtils, so these are set before anything else.
        Activity activity = Robolectric.setupActivity(Activity.class);
        AndroidUtilities.setContext(activity);
        AndroidUtilities.initialize(activity);
        DisplayUtils.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        // one-hour events from 19:00 to 23:00
        List events = new ArrayList();
        for (int hour = 19; hour < 23; hour++) {
            events.add(new Event("e" + hour, null, at(hour, 0), at(hour + 1, 0)));
        }
        channel = new Channel("c1", "1", "One", null, false, false, false, false, false, null);
        channel.setChildren(events);
    }

    @Test
    public void aCardPerEventFromTheOneOnNowToTheOneBeforeTheEnd() {
        // now 20:30, shown until 21:30: the 20:00 and 21:00 events
        EpgAdapter adapter = new EpgAdapter(AndroidUtilities.getContext(), null, null, channel, EpgEventMode.detail, at(20, 30), at(21, 30),
                CatalogLevel.LEVEL2ITEM);
        // In detail mode one card width is the pixel step from one shown event to the next.
        int card = DetailedItemView.getItemWidth();

        assertEquals(2, adapter.getCount());
        // Event start times are in seconds, so the expected value is the millisecond time divided
        // by 1000.
        assertEquals(at(20, 0).toMillis(false) / 1000, ((Event) adapter.getEntity(0)).getStartTime());
        assertEquals(0, adapter.positionOfTime(at(20, 30)));
        // 21:15 falls in the 21:00 event, the second card, so its position is one card width and
        // its index is 1.
        assertEquals(card, adapter.positionOfTime(at(21, 15)));
        assertEquals(1, adapter.indexOfTime(at(21, 15)));
        // a time no shown event covers lies one card past the last
        assertEquals(2 * card, adapter.positionOfTime(at(22, 30)));
        // back from a position to the start of the card's event
        assertEquals(21, adapter.timeAtPosition(card + 10).hour);
    }

    @Test
    public void onTheTimeAxisAPixelPositionIsMinutesAfterTheStart() {
        EpgAdapter adapter = new EpgAdapter(AndroidUtilities.getContext(), null, null, channel, EpgEventMode.timeDep, at(20, 30), at(22, 30),
                CatalogLevel.LEVEL2ITEM);
        int margin = (int) AndroidUtilities.getContext().getResources().getDimension(R.dimen.epgdummyview_widthleft);
        int minute = DisplayUtils.getMinutePixels();

        // The window starts at 20:30, so 21:15 is 45 minutes in: margin plus 45 minute widths.
        assertEquals(margin + 45 * minute, adapter.positionOfTime(at(21, 15)));
        // times before the start stay at the margin
        assertEquals(margin, adapter.positionOfTime(at(19, 0)));
        // 90 minutes after the 20:30 start is 22:00, so the hour is 22 and the minute 0.
        Time time = adapter.timeAtPosition(margin + 90 * minute);
        assertEquals(22, time.hour);
        assertEquals(0, time.minute);
    }

    /**
     * Builds a Time on one fixed day at the given hour and minute, with seconds at zero. normalize
     * fills in the derived fields, so toMillis gives values that compare across calls.
     */
    private static Time at(int hour, int minute) {
        Time time = new Time();
        time.set(0, minute, hour, 12, 0, 2024);
        time.normalize(false);
        return time;
    }
}
