/*
 * Checks BaseEpgAdapter on one channel whose four events are placed by minutes from a fixed whole
 * minute: Early −30..15, News 15..45, Film 45..120 and Late 150..200. The adapter is built over a
 * range with a mode and a start flag. Tests check three things: how grid offsets and times convert
 * both ways, which events a range holds, and how detail mode gives each event one column of the
 * screen width left between the margins.
 */
package com.lormeno.twintv.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.format.Time;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgEventMode;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseEpgAdapterTest {

    private Activity activity;
    private Channel channel;

    @Before
    public void setUp() {
        // The activity supplies the resources for dimensions and display metrics, so those values
        // come from its configuration.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidUtilities.setContext(activity);
        AndroidUtilities.initialize(activity);
        new UserSession().setCustomer(new ApplicationSettings());
        DisplayUtils.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        channel = new Channel("c1", "1", "One", "logo", false, true, true, false, false, null);
        // The gap from 120 to 150 puts Late outside the 0..120 range.
        channel.setChildren(new ArrayList(Arrays.asList(event("Early", -30, 15), event("News", 15, 45),
                event("Film", 45, 120), event("Late", 150, 200))));
    }

    /** A time the given minutes after a fixed whole minute. */
    static Time at(int minutes) {
        Time time = new Time();
        // Adds the minutes in milliseconds, so negative minutes give earlier times.
        time.set(1699999980000L + minutes * 60000L);
        return time;
    }

    static Event event(String title, int from, int to) {
        return new Event(title, title, at(from), at(to));
    }

    private BaseEpgAdapter adapter(EpgEventMode mode, int from, int to, boolean startMode) {
        return new BaseEpgAdapter(activity, null, channel, mode, at(from), at(to), startMode);
    }

    @Test
    public void aGridOffsetIsTheMarginPlusTheMinutesSinceTheStartAndGivesTheTimeBack() {
        BaseEpgAdapter adapter = adapter(EpgEventMode.timeDep, 0, 120, true);
        int margin = (int) activity.getResources().getDimension(R.dimen.epgdummyview_widthleft);
        // 30 minutes after a range starting at minute 0 lies 30 minute-widths right of the left
        // margin.
        int offset = margin + 30 * DisplayUtils.getMinutePixels();

        assertEquals(offset, adapter.getOffsetForTime(at(30)));
        // Converting that offset back gives minute 30 exactly.
        assertEquals(at(30).toMillis(false), adapter.getTimeAtOffset(offset).toMillis(false));
        // Times before the start stay at the margin.
        assertEquals(margin, adapter.getOffsetForTime(at(-20)));
    }

    @Test
    public void theRangeHoldsTheEventsRunningInItAndPositionsCountFromItsFirst() {
        BaseEpgAdapter ending = adapter(EpgEventMode.timeDep, 0, 120, true);
        // 0..120 holds Early, which is still running at 0, plus News and Film. Late, starting at
        // 150, is left out.
        assertEquals(3, ending.getCount());
        assertEquals("Early", ending.getEntity(0).getTitle());
        // Minute 50 falls inside Film, the third event counted from Early at 0.
        assertEquals(2, ending.getPositionForTime(at(50)));

        // a day's list holds what starts at its first minute, and not what starts at the next day's
        BaseEpgAdapter starting = adapter(EpgEventMode.startover, 15, 150, false);
        // 15..150 holds News and Film. Early started before 15, and Late starts at the range's
        // end.
        assertEquals(2, starting.getCount());
        assertEquals("News", starting.getEntity(0).getTitle());
    }

    @Test
    public void aRangeWithoutEventsShowsOnePlaceholderSpanningIt() {
        // No event touches 300..400.
        BaseEpgAdapter adapter = adapter(EpgEventMode.timeDep, 300, 400, true);
        assertEquals(1, adapter.getCount());
        Event placeholder = (Event) adapter.getEntity(0);
        // The placeholder's times are in seconds, hence the division of milliseconds by 1000.
        assertEquals(at(300).toMillis(false) / 1000, placeholder.getStartTime());
        assertEquals(at(400).toMillis(false) / 1000, placeholder.getEndTime());
    }

    @Test
    public void detailEventsAreOneColumnEach() {
        BaseEpgAdapter adapter = adapter(EpgEventMode.detail, 0, 120, true);
        // One column is the screen width less the left and right margins.
        int column = adapter.getColumnCount();

        assertEquals(DisplayUtils.getScreenWidth()
                - (int) activity.getResources().getDimension(R.dimen.epgdummyview_widthleft)
                - (int) activity.getResources().getDimension(R.dimen.epgdummyview_widthright), column);
        // Minute 50 lies in Film, the third column, whose left edge is at 2 × column with no
        // margin added.
        assertEquals(2 * column, adapter.getOffsetForTime(at(50)));
        // Ten pixels into Film's column map back to its start, minute 45.
        assertEquals(at(45).toMillis(false), adapter.getTimeAtOffset(2 * column + 10).toMillis(false));
    }
}
