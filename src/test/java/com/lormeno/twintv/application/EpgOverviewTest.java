/*
 * Drives the guide screen under Robolectric. Each test opens it fresh through the menu's "Guide"
 * action and draws it, then reads each channel row of its list view as a horizontal list, taking
 * the programme under the screen's horizontal middle. Taps go through tap, which clicks, lets
 * posted work settle and redraws, so assertions see the laid-out result. The tests check that the
 * rows scroll together with the hour strip, that the day arrows and the now button move every row,
 * that the date picker jumps to a chosen time, and that a tapped programme opens its detail.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The guide (channels × time) opened from the main menu, against the operator's live events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpgOverviewTest {

    /**
     * The screen under test, opened again in setUp for each test and read by every helper below.
     */
    private EpgOverview guide;

    @Before
    public void setUp() throws Exception {
        // Paired with ScreenJobs.stop in tearDown, so each test starts from its own environment.
        ScreenJobs.start();
        guide = ScreenJobs.open(ScreenJobs.menuAction("Guide"), null, EpgOverview.class);
        // centredView compares child positions with the screen's middle, so the screen must be
        // drawn before any row is read.
        ScreenJobs.draw(guide);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void theRowsShowWhatIsOnNowAndScrollTogether() throws Exception {
        // Titles come in the order of the list view's children: the first channel row is index 0.
        assertEquals(Arrays.asList("The Long Road", "Quiz Night", "Football Live"), centred());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.page_nowverticalline).getVisibility());

        // a finger drags the second row on: every row and the hour line follow it
        int before = row(1).getCurrentOffset();
        // Half a screen width of drag; after the redraw the dragged row's offset must have grown.
        ScreenJobs.swipe(row(1), DisplayUtils.getScreenWidth() / 2);
        ScreenJobs.draw(guide);
        assertTrue(row(1).getCurrentOffset() > before);
        // The hour strip is a HorizontalListView too, so the same offset check covers it along
        // with the two rows not touched.
        HorizontalListView hours = (HorizontalListView) guide.findViewById(R.id.page_nowline);
        for (View followed : new View[] {row(0), row(2), hours}) {
            assertEquals(row(1).getCurrentOffset(), ((HorizontalListView) followed).getCurrentOffset());
        }
    }

    @Test
    public void theDayArrowsStepThroughTheGuideDaysAndNowComesBack() throws Exception {
        // The shown day is formatted with fShortDay, so it compares equal to ScreenJobs.today(n)
        // formatted the same way.
        TextView day = (TextView) guide.findViewById(R.id.page_timemenu);
        assertEquals(TimeFormatter.format(ScreenJobs.today(0), DateFormatStyle.fShortDay), day.getText().toString());
        // epg.days=5 from offset -3: from three days back to tomorrow
        assertTrue(guide.findViewById(R.id.page_dayspinner_left).isEnabled());
        assertTrue(guide.findViewById(R.id.page_dayspinner_right).isEnabled());
        int before = row(0).getCurrentOffset();

        // One step right reaches tomorrow, the last of the five days, so the right arrow turns
        // disabled and the rows scroll forward past their starting offset.
        tap(guide.findViewById(R.id.page_dayspinner_right));
        assertEquals(TimeFormatter.format(ScreenJobs.today(1), DateFormatStyle.fShortDay), day.getText().toString());
        assertFalse(guide.findViewById(R.id.page_dayspinner_right).isEnabled());
        assertTrue(row(0).getCurrentOffset() > before);
        assertEquals("Garden Club", centred().get(1));

        // Two steps left from tomorrow land on yesterday, which puts the rows before the offset
        // they started from.
        tap(guide.findViewById(R.id.page_dayspinner_left));
        assertEquals(TimeFormatter.format(ScreenJobs.today(0), DateFormatStyle.fShortDay), day.getText().toString());
        tap(guide.findViewById(R.id.page_dayspinner_left));
        assertEquals(TimeFormatter.format(ScreenJobs.today(-1), DateFormatStyle.fShortDay), day.getText().toString());
        assertTrue(row(0).getCurrentOffset() < before);
        assertEquals("Bird Cam", ((EpgEventView) centredView(row(1))).getEvent().getTitle());
        // Two more steps reach three days back, the first day, where the left arrow is disabled.
        tap(guide.findViewById(R.id.page_dayspinner_left));
        tap(guide.findViewById(R.id.page_dayspinner_left));
        assertEquals(TimeFormatter.format(ScreenJobs.today(-3), DateFormatStyle.fShortDay), day.getText().toString());
        assertFalse(guide.findViewById(R.id.page_dayspinner_left).isEnabled());

        // The now button brings back the same centred titles as at start, from whichever day was
        // shown.
        tap(guide.findViewById(R.id.page_nowbutton));
        assertEquals(Arrays.asList("The Long Road", "Quiz Night", "Football Live"), centred());
    }

    @Test
    public void theDatePickerMovesTheRowsToTheTimeChosen() throws Exception {
        tap(guide.findViewById(R.id.page_timemenu));
        DateTimePicker picker = (DateTimePicker) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());

        // the page's spinners report half past the next hour, as a user's choice does, and Go is tapped
        Time next = new Time();
        // next is the current time plus one hour; normalize(false) carries an hour of 24 over into
        // the next day, which changes monthDay.
        next.setToNow();
        next.hour++;
        next.normalize(false);
        // the page's days start three days back (epg.days.offset=-3)
        int days = next.monthDay == ScreenJobs.today(0).monthDay ? 3 : 4;
        View page = picker.findViewById(R.id.d_datetime_picker_webview);
        ((DateTimePicker.DatePickerJSIntf) shadowOf((android.webkit.WebView) page).getJavascriptInterface("AndroidFunction"))
                .setValue(days + " " + (next.hour * 2 + 1));
        tap(picker.findViewById(R.id.d_datetime_picker_go));
        // After Go only the first row's centred programme is checked.
        assertEquals("Cooking Together", centred().get(0));
    }

    @Test
    public void everyFiveSecondsTheNowLineFollowsTheClock() throws Exception {
        View nowLine = guide.findViewById(R.id.page_nowverticalline);
        // The now line is placed by its left margin in a RelativeLayout, so its movement is read
        // as a margin change.
        int before = ((RelativeLayout.LayoutParams) nowLine.getLayoutParams()).leftMargin;
        // The clock jumps 30 minutes ahead, so the line should move by 30 minutes' worth of
        // pixels.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 30 * 60000L);

        // A real five-second wait lets the periodic update run, and settle lets the posted move
        // apply; the tolerance of 2 pixels absorbs rounding.
        Thread.sleep(5000);
        ScreenJobs.settle();
        assertEquals(before + 30 * DisplayUtils.getMinutePixels(), ((RelativeLayout.LayoutParams) nowLine.getLayoutParams()).leftMargin, 2);
    }

    @Test
    public void aProgrammeTappedOpensTheEpgDetailOnItsDay() throws Exception {
        ScreenJobs.passSeconds(1);
        tap(centredView(row(0)));
        // follow picks up the DetailScreen that the tap started from the guide.
        DetailScreen detail = ScreenJobs.follow(guide, DetailScreen.class);
        ScreenJobs.draw(detail);

        // The detail's day label must be today, the day of the programme tapped.
        assertEquals(TimeFormatter.format(ScreenJobs.today(0), DateFormatStyle.fShortDay),
                ((TextView) detail.findViewById(R.id.page_timemenu)).getText().toString());
        String shown = ScreenJobs.texts(detail.findViewById(R.id.content)).toString();
        // The whole text is the failure message, so a failing run shows what the detail displayed.
        assertTrue(shown, shown.contains("The Long Road") && shown.contains("Lormeno One"));
    }

    /**
     * Each child of page_listview is a channel row holding its own HorizontalListView; the index
     * counts the list's current children, so the row must be laid out.
     */
    private HorizontalListView row(int index) {
        ViewGroup rows = (ViewGroup) guide.findViewById(R.id.page_listview);
        return (HorizontalListView) rows.getChildAt(index).findViewById(R.id.row_horizontallistview);
    }

    /** The programme of each row under the middle of the screen. */
    private List<String> centred() {
        List<String> titles = new ArrayList<String>();
        // One title per row child; a row with no programme under the middle fails the test inside
        // centredView.
        for (int i = 0; i < ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildCount(); i++) {
            titles.add(((EpgEventView) centredView(row(i))).getEvent().getTitle());
        }
        return titles;
    }

    /**
     * A child matches when left <= middle < right, so a programme that ends exactly at the middle
     * gives way to the next one: with a width of 1080 the middle is 540, and a view spanning 300
     * to 540 is skipped while 540 to 900 matches. Children other than EpgEventView are ignored.
     */
    private static View centredView(HorizontalListView row) {
        int middle = DisplayUtils.getScreenWidth() / 2;
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof EpgEventView && v.getLeft() <= middle && middle < v.getRight()) {
                return v;
            }
        }
        throw new AssertionError("nothing in the middle");
    }

    /**
     * Click, then let posted work settle, then redraw, so the next assertion reads the updated
     * layout.
     */
    private void tap(View view) throws Exception {
        view.performClick();
        ScreenJobs.settle();
        ScreenJobs.draw(guide);
    }

}
