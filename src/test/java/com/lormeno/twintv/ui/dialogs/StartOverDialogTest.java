package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.format.Time;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start-over list of a channel. Its button on the channel tile shows only with the catch-up licence, which is
 * never served: the button is tapped behind that check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOverDialogTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void theListShowsTheChannelsProgrammesOfTheDayChosen() throws Exception {
        StartOverDialog list = openOnLormenoTwo();
        assertEquals("Lormeno Two", ((TextView) list.findViewById(R.id.d_startover_title)).getText().toString());
        List<String> shown = ScreenJobs.texts(list.findViewById(R.id.d_popover_list));
        assertEquals("Today", shown.get(0));
        assertTrue(shown.toString(), shown.toString().contains(firstProgrammeOfLormenoTwo(0)));

        list.findViewById(R.id.d_startover_day2).performClick();
        ScreenJobs.draw(list.getWindow());
        shown = ScreenJobs.texts(list.findViewById(R.id.d_popover_list));
        assertEquals("Tomorrow", shown.get(0));
        assertTrue(shown.toString(), shown.toString().contains(firstProgrammeOfLormenoTwo(1)));
    }

    @Test
    public void withMoreThanThreePastDaysADayIsPickedFromTheChecklist() throws Exception {
        ScreenJobs.config().setProperty("epg.days.offset", "-4");
        ScreenJobs.config().setProperty("epg.days", "5");
        StartOverDialog list = openOnLormenoTwo();
        TextView day = (TextView) list.findViewById(R.id.d_startover_dayselector);
        assertEquals("Today", day.getText().toString());

        day.performClick();
        ScreenJobs.settle();
        Dialog days = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) days.findViewById(R.id.d_checklist_list);
        assertEquals(Arrays.asList("Select a day", "Today", "✓", "Yesterday"), ScreenJobs.texts(choices).subList(0, 4));
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        days.findViewById(R.id.d_checklist_close).performClick();
        ScreenJobs.settle();
        assertEquals("Yesterday", day.getText().toString());
        assertTrue(list.findViewById(R.id.d_startover_right).isEnabled());
    }

    /** The title of the first programme of Lormeno Two that starts on the day (0 today) or later. */
    private static String firstProgrammeOfLormenoTwo(int day) {
        Time midnight = new Time();
        midnight.setToNow();
        midnight.set(0, 0, 0, midnight.monthDay + day, midnight.month, midnight.year);
        midnight.normalize(false);
        Catalog tv = ScreenJobs.child(ScreenJobs.home(), "TV channels");
        for (Object programme : ((Catalog) tv.loadChildren().get(1)).loadChildren()) {
            if (((Event) programme).getStartTime() >= midnight.toMillis(false) / 1000) {
                return ((Event) programme).getTitle();
            }
        }
        throw new AssertionError("no programme");
    }

    /** Taps the start-over button on the tile of Lormeno Two in the channel grid. */
    private static StartOverDialog openOnLormenoTwo() throws Exception {
        ChannelOverview channels = ScreenJobs.open(ScreenJobs.menuAction("TV"), null, ChannelOverview.class);
        ScreenJobs.draw(channels);
        ((GridView) channels.findViewById(R.id.page_gridview)).getChildAt(1).findViewById(R.id.epgchannelview_btn_catchup).performClick();
        StartOverDialog list = (StartOverDialog) ShadowDialog.getLatestDialog();
        ScreenJobs.draw(list.getWindow());
        return list;
    }
}
