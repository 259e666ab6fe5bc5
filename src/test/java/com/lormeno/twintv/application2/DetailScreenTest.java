package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ScreenJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void theEpgDetailOfTheChannelsStepsThroughTheGuideDaysWithTheArrows() throws Exception {
        // the stand-in's guide is not served to channels yet: the channel gets three days of events here
        Catalog channel = (Catalog) ScreenJobs.child(ScreenJobs.home(), "TV channels").loadChildren().get(0);
        List<Event> events = new ArrayList<Event>();
        for (int quarter = 0; quarter < 12; quarter++) {
            events.add(new Event("EV-" + quarter, "Programme " + quarter, midnight(quarter * 6), midnight(quarter * 6 + 6)));
        }
        channel.setChildren(events);
        DetailScreen screen = ScreenJobs.open(ScreenJobs.openPage("EpgDetail", "TDetailedEventScrn",
                new Catalog(Collections.singletonList(channel))), null, DetailScreen.class);
        TextView day = (TextView) screen.findViewById(R.id.page_timemenu);
        assertEquals(TimeFormatter.format(today(0), DateFormatStyle.fShortDay), day.getText().toString());
        assertFalse(screen.findViewById(R.id.page_dayspinner_left).isEnabled());

        screen.findViewById(R.id.page_dayspinner_right).performClick();
        ScreenJobs.settle();
        assertEquals(TimeFormatter.format(today(1), DateFormatStyle.fShortDay), day.getText().toString());
        assertTrue(screen.findViewById(R.id.page_dayspinner_left).isEnabled());
        // epg.days=2 ends the guide at midnight after tomorrow: the same hour a day later is past it
        assertFalse(screen.findViewById(R.id.page_dayspinner_right).isEnabled());
    }

    /** Today's midnight plus the hours. */
    private static Time midnight(int plusHours) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, plusHours);
        Time time = new Time();
        time.set(calendar.getTimeInMillis());
        return time;
    }

    private static Time today(int plusDays) {
        Time time = new Time();
        time.setToNow();
        time.monthDay += plusDays;
        time.normalize(false);
        return time;
    }
}
