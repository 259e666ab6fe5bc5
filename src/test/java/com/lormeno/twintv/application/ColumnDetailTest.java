/*
 * Tests the screen that shows one channel's programmes in day columns. setUp reaches it by tapping
 * the second cell of the TV channel grid and draws it, so every test starts on that channel. The
 * tests cover what the screen shows, swiping to the next day, stepping through channels with the
 * arrow, choosing a channel in the picker dialog, and the options each programme offers.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui2.views.items.ColumnEventView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.StartHost;

/** A channel's programmes in day columns, opened from its tile in the channel grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColumnDetailTest {

    /**
     * The detail screen that setUp opens on the grid's second channel.
     */
    private ColumnDetail detail;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        ChannelOverview channels = ScreenJobs.open(ScreenJobs.menuAction("TV"), null, ChannelOverview.class);
        ScreenJobs.draw(channels);
        ((GridView) channels.findViewById(R.id.page_gridview)).getChildAt(1).performClick();
        // follow builds the activity that the cell's click asked for and checks that it is a
        // ColumnDetail.
        detail = ScreenJobs.follow(channels, ColumnDetail.class);
        ScreenJobs.draw(detail);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aChannelShowsItsDaysAsColumnsAndTheArrowsStepThroughTheChannels() throws Exception {
        List<String> shown = ScreenJobs.texts(detail.findViewById(R.id.content));
        // The channel's title is the last text under content, so it is read from the end of the
        // list.
        assertEquals("Lormeno Two", shown.get(shown.size() - 1));
        assertTrue(shown.toString(), shown.contains("Quiz Night"));
        assertEquals("TV channels", ScreenJobs.texts(detail.findViewById(R.id.page_selectcatalog)).get(0));

        // the row swiped on: tomorrow's column
        ScreenJobs.swipe(detail.findViewById(R.id.content_items), 200);
        // After the 200 px swipe, a redraw lets the next day's column fill. Its heading is matched
        // against tomorrow's date in the long format.
        ScreenJobs.draw(detail);
        shown = ScreenJobs.texts(detail.findViewById(R.id.content));
        assertTrue(shown.toString(), shown.contains(TimeFormatter.format(ScreenJobs.today(1), DateFormatStyle.fLong)));

        // One step right shows a channel with "Football Live", and the right arrow is then
        // disabled, so that channel ends the list.
        detail.findViewById(R.id.page_catalogspinner_right).performClick();
        ScreenJobs.settle();
        ScreenJobs.draw(detail);
        shown = ScreenJobs.texts(detail.findViewById(R.id.content));
        assertTrue(shown.toString(), shown.contains("Football Live"));
        assertFalse(detail.findViewById(R.id.page_catalogspinner_right).isEnabled());
    }

    @Test
    public void theChannelPickerOpensTheChannelChosen() throws Exception {
        detail.findViewById(R.id.page_selectcatalog).performClick();
        ScreenJobs.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.d_popover_list);
        assertEquals(Arrays.asList("Lormeno One", "Lormeno Two"), ScreenJobs.texts(list).subList(0, 2));
        // The list holds three entries, but only the first two titles are checked.
        assertEquals(3, list.getCount());

        ScreenJobs.passSeconds(1);
        list.getChildAt(0).performClick();
        ColumnDetail one = ScreenJobs.follow(detail, ColumnDetail.class);
        ScreenJobs.draw(one);
        List<String> shown = ScreenJobs.texts(one.findViewById(R.id.content));
        assertEquals("Lormeno One", shown.get(shown.size() - 1));
        assertTrue(shown.toString(), shown.contains("The Long Road"));
        // Choosing a channel starts a new ColumnDetail and finishes the old one.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void eachProgrammesOptionsAreItsOwnAndWatchPlaysTheProgrammeOnNowLive() throws Exception {
        // the past programme's Watch needs the catch-up licence, never served: Nature Hour offers nothing
        assertEquals(View.INVISIBLE, row(detail.findViewById(R.id.content), "Nature Hour").findViewById(R.id.item_action).getVisibility());
        // The programme's action opens a dialog. The texts of the screen must end with the
        // dialog's title, then Watch, then Cancel.
        row(detail.findViewById(R.id.content), "Quiz Night").findViewById(R.id.item_action).performClick();
        assertTrue(StartHost.texts(detail), StartHost.texts(detail).endsWith("dialog: | Quiz Night | Watch | Cancel"));

        ((ViewGroup) StartHost.dialog().findViewById(R.id.d_action_menu_list)).getChildAt(0).performClick();
        // Watch, the dialog's first entry, starts an activity. takeActionCallback reads the cursor
        // from that intent, and its leaf is the channel itself rather than the programme.
        NavigationCursor played = TwinTVBaseActivity.takeActionCallback(shadowOf(detail).getNextStartedActivity(), null);
        assertEquals("Lormeno Two", played.getLeafNode().getTitle());
        assertTrue(played.getLeafNode() instanceof Channel);
    }

    /** The row of the programme in the day columns under root. */
    public static View row(View root, String programme) {
        // Depth-first search: a ColumnEventView whose item has this title is returned at once.
        // Otherwise the children are searched in order, and the first match wins. The result is
        // null when nothing matches.
        if (root instanceof ColumnEventView && programme.equals(((ColumnEventView) root).getItem().getTitle())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View row = row(((ViewGroup) root).getChildAt(i), programme);
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
