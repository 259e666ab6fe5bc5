/*
 * Opens the start-over dialog from the second tile of the channel grid. The tests check its day
 * buttons, its day picker, the programmes it lists for each day, and that its restart action plays
 * a past programme in catch-up mode. The native graphics mode measures real text, which the
 * whole-label check on the day buttons reads. Each test starts the screen helper, and tearDown
 * dismisses every dialog still shown before stopping it.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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
        // a list left open would still hear the later tests' content changes
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        ScreenJobs.stop();
    }

    @Test
    public void theListShowsTheChannelsProgrammesOfTheDayChosen() throws Exception {
        StartOverDialog list = openOnLormenoTwo();
        assertEquals("Lormeno Two", ((TextView) list.findViewById(R.id.d_startover_title)).getText().toString());
        // epg.days.offset=-3: the day buttons read the three past days and today, the newest of a start-over list, whole
        List<String> days = new ArrayList<String>();
        // The four fixed day buttons, oldest first.
        for (int id : new int[] {R.id.d_startover_day1, R.id.d_startover_day2, R.id.d_startover_day3, R.id.d_startover_day4}) {
            TextView day = (TextView) list.findViewById(id);
            // Each label must fit its button; if it does not, the failure message gives the text
            // and the width.
            assertTrue(day.getText() + " in " + day.getWidth(), ScreenJobs.shownWhole(day));
            days.add(day.getText().toString());
        }
        // The two older days are formatted as short day names, and the last two read Yesterday and
        // Today.
        assertEquals(Arrays.asList(TimeFormatter.format(ScreenJobs.today(-3), DateFormatStyle.fShortDay),
                TimeFormatter.format(ScreenJobs.today(-2), DateFormatStyle.fShortDay), "Yesterday", "Today"), days);
        // the list opens on today, on programmes that have ended before the one on now
        List<String> shown = ScreenJobs.texts(list.findViewById(R.id.d_popover_list));
        assertTrue(shown.toString(), shown.contains(TimeFormatter.format(ScreenJobs.today(0), DateFormatStyle.fShortYear)));

        // day3 is yesterday. The window is drawn again so that the list's rows are rebuilt before
        // they are read.
        list.findViewById(R.id.d_startover_day3).performClick();
        ScreenJobs.draw(list.getWindow());
        shown = ScreenJobs.texts(list.findViewById(R.id.d_popover_list));
        // The list's first text is the day heading.
        assertEquals("Yesterday", shown.get(0));
        assertTrue(shown.toString(), shown.contains(TimeFormatter.format(ScreenJobs.today(-1), DateFormatStyle.fShortYear)));
    }

    @Test
    public void aPastProgrammeStartsOverInThePlayerWithTheChannelsRights() throws Exception {
        // The licence is granted on the server and a household logs in, so the player runs with
        // the channel's rights.
        ScreenJobs.server.grantLicence("PR-BASIC");
        IViewHandler.getInstance().login("anna", "tv4anna");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StartOverDialog list = openOnLormenoTwo();
        ListView rows = (ListView) list.findViewById(R.id.d_popover_list);
        EpgEventView past = null;
        // the list opens a few programmes before the one on now: its first row has ended
        for (int i = 0; past == null && i < rows.getChildCount(); i++) {
            // Children that are not programme views, such as the day heading, are skipped.
            if (rows.getChildAt(i) instanceof EpgEventView) {
                past = (EpgEventView) rows.getChildAt(i);
            }
        }
        // a tap runs the operator's "From the start" on the row; the row takes it only with the catch-up licence,
        // which is never served: the action runs behind that check
        assertFalse(past.isClickable());
        Action restart = null;
        // The RESTART action is looked up among the home screen's popup buttons. If there are
        // several, the last one found is kept; if there are none, restart stays null.
        for (PopupButton button : UserSession.getInstance().getCustomer().getHomeScreen().getSelectedItems()) {
            restart = button.getAction().getActionType() == ActionType.RESTART ? button.getAction() : restart;
        }
        // The action runs on the past row's cursor with a UI trigger, in place of the click that
        // the row refuses.
        restart.execute(past.navigationCursor, new Trigger(TriggerType.ui, "test"), null);
        // The activity the action started is taken from the current activity and built by hand.
        Player player = Robolectric.buildActivity(Player.class, shadowOf(AndroidUtilities.getActivity()).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        // Settles again and again until the player's private state reads finished, or until ten
        // seconds have passed.
        for (long end = System.currentTimeMillis() + 10000; !"finished".equals(ReflectionHelpers.getField(player, "state").toString())
                && System.currentTimeMillis() < end; ) {
            ScreenJobs.settle(); // the player's checks ask the stand-in in turn
        }

        // The private mode field shows that the programme played as catch-up.
        assertEquals("tv_catchup", ReflectionHelpers.getField(player, "mode").toString());
        assertEquals("finished", ReflectionHelpers.getField(player, "state").toString());
    }

    @Test
    public void withMoreThanThreePastDaysADayIsPickedFromTheChecklist() throws Exception {
        // Four past days plus today, five in all, is more than the four fixed day buttons, and the
        // dialog shows a single day selector.
        ScreenJobs.config().setProperty("epg.days.offset", "-4");
        ScreenJobs.config().setProperty("epg.days", "5");
        StartOverDialog list = openOnLormenoTwo();
        TextView day = (TextView) list.findViewById(R.id.d_startover_dayselector);
        // The selector starts on Today.
        assertEquals("Today", day.getText().toString());

        day.performClick();
        ScreenJobs.settle();
        Dialog days = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) days.findViewById(R.id.d_checklist_list);
        // The checklist starts with its heading, then Today with a check mark for the current
        // choice, then Yesterday, so child 2 is Yesterday.
        assertEquals(Arrays.asList("Select a day", "Today", "✓", "Yesterday"), ScreenJobs.texts(choices).subList(0, 4));
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // The selector shows the pick once the checklist is closed and settled.
        days.findViewById(R.id.d_checklist_close).performClick();
        ScreenJobs.settle();
        assertEquals("Yesterday", day.getText().toString());
        // After the move to yesterday, the right button is enabled.
        assertTrue(list.findViewById(R.id.d_startover_right).isEnabled());
    }

    /** Taps the start-over button on the tile of Lormeno Two in the channel grid. */
    private static StartOverDialog openOnLormenoTwo() throws Exception {
        ChannelOverview channels = ScreenJobs.open(ScreenJobs.menuAction("TV"), null, ChannelOverview.class);
        ScreenJobs.draw(channels);
        ((GridView) channels.findViewById(R.id.page_gridview)).getChildAt(1).findViewById(R.id.epgchannelview_btn_catchup).performClick();
        StartOverDialog list = (StartOverDialog) ShadowDialog.getLatestDialog();
        // The dialog's window is drawn so its buttons and list get sizes and children before they
        // are read.
        ScreenJobs.draw(list.getWindow());
        return list;
    }
}
