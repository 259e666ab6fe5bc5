/*
 * Drives ChecklistDialog, a day picker over three day labels, with the cursor's DAY_SELECTION
 * attribute starting at 0. A tap on a row checks that day, and Close writes the checked index into
 * the cursor. Back, and a tap on the list's header row, leave the attribute at 0. ScreenJobs is
 * started before each test, supplying the activity, and stopped after it.
 */
package com.lormeno.twintv.ui2.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.model.TriggerType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The start-over day picker: one day checked, kept in the cursor when Close is pressed. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistDialogTest {

    private NavigationCursor cursor;
    private ChecklistDialog dialog;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // AndroidUtilities.getActivity() is read on the next line, so the screen harness has to be
        // running first.
        ScreenJobs.start();
        Activity activity = AndroidUtilities.getActivity();
        cursor = new NavigationCursor(new ScreenInfo("Guide", "EpgOverview", "TGridScrn"), new Catalog(new ArrayList()));
        // This 0 is the value that Back and a header tap must leave in place.
        cursor.getAttributes().put("DAY_SELECTION", 0);
        dialog = new ChecklistDialog(activity, cursor, "One", new ArrayList(Arrays.asList("Today", "Yesterday", "Sat 6 Jan")), 0);
        dialog.showWithButton(TriggerType.ui, "Daybutton");
        list = (ListView) dialog.findViewById(R.id.d_checklist_list);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void theTappedDayIsCheckedAndKeptOnClose() {
        // the list's first row is its header
        list.performItemClick(null, 3, 3);
        // List position 3 is day index 2 once the header is skipped, and checkmark counts from the
        // first day, so index 2 shows the mark and index 0 shows an empty string.
        assertEquals("✓", checkmark(2));
        assertEquals("", checkmark(0));

        dialog.findViewById(R.id.d_checklist_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, cursor.getAttributes().get("DAY_SELECTION"));
    }

    @Test
    public void leavingWithBackKeepsTheDayShownBefore() {
        // Position 2 is day index 1; Back throws the choice away.
        list.performItemClick(null, 2, 2);
        dialog.onBackPressed();
        assertEquals(0, cursor.getAttributes().get("DAY_SELECTION"));
    }

    @Test
    public void tappingTheHeaderLeavesTheDayShownBefore() throws Exception {
        // Drawing lays out the window, so the header exists as child 0 and has a size to aim the
        // touch at.
        ScreenJobs.draw(dialog.getWindow());
        View header = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the header's centre, 50 ms apart, make a tap. The second of time
        // that passes afterwards lets any click work run before Close is pressed.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, header.getWidth() / 2f, header.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, header.getWidth() / 2f, header.getHeight() / 2f, 0));
        ScreenJobs.passSeconds(1);
        dialog.findViewById(R.id.d_checklist_close).performClick();
        assertEquals(0, cursor.getAttributes().get("DAY_SELECTION"));
    }

    /**
     * Reads the row from the wrapped adapter, which has no header row, so day is an index into the
     * three labels. The result is the text of the checkmark view.
     */
    private String checkmark(int day) {
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        return ((TextView) rows.getWrappedAdapter().getView(day, null, list).findViewById(R.id.listview_checklist_checkmark)).getText().toString();
    }
}
