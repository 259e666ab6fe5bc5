/*
 * Drives the app from the TV menu item to a channel's programme guide and opens the action popup
 * of the programme on now. It taps the popup's first button, Watch, and checks that the player
 * this starts reports the channel as outside the subscription. setUp starts the screen helper,
 * sets English, logs a household in and reports an active Wi-Fi connection, and tearDown stops the
 * helper again. Each started activity is taken from its intent and built by hand before it is
 * read.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.application.ColumnDetail;
import com.lormeno.twintv.application.ColumnDetailTest;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.host.StartHost;

/** The "+" of an item: its popup buttons, each running its action. */
@RunWith(RobolectricTestRunner.class)
public class ActionMenuTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        UserSession.getInstance().getCustomer().setLanguage("eng");
        // Logs in with the first household handler before any screen opens, so that every screen
        // below runs for a logged-in household.
        HandlerRegistry.getInstance().getHouseholdHandlers()[0].login("ben", "tv4ben");
        // on Wi-Fi, so the player asks nothing about the mobile network
        ConnectivityManager cm = (ConnectivityManager) AndroidUtilities.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void watchingAProgrammeOfAnUnpaidChannelShowsTheNoRightsDialog() throws Exception {
        // Menu › TV › Lormeno One: today's column, the programme on now (a past one's Watch needs the catch-up licence)
        ChannelOverview channels = ScreenJobs.open(ScreenJobs.menuAction("TV"), null, ChannelOverview.class);
        // The grid is drawn so that it has child views; an undrawn grid has no children for
        // getChildAt(0) to return.
        ScreenJobs.draw(channels);
        ((GridView) channels.findViewById(R.id.page_gridview)).getChildAt(0).performClick();
        // The tile's click starts the column detail, and follow takes it from the channel overview
        // so the guide can be read.
        ColumnDetail guide = ScreenJobs.follow(channels, ColumnDetail.class);
        ScreenJobs.draw(guide);

        // row finds the guide row titled The Long Road, and its item_action view opens that
        // programme's popup.
        ColumnDetailTest.row(guide.findViewById(R.id.content), "The Long Road").findViewById(R.id.item_action).performClick();
        // The popup's texts come last in the screen's text dump: the title, then Watch, then
        // Cancel. That order makes child 0 of the popup list the Watch button.
        assertTrue(StartHost.texts(guide), StartHost.texts(guide).endsWith("dialog: | The Long Road | Watch | Cancel"));
        ((ViewGroup) StartHost.dialog().findViewById(R.id.d_action_menu_list)).getChildAt(0).performClick();

        // The test run does not launch started activities by itself, so the player is built from
        // the intent that Watch started.
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        // Window focus is given after setup, and settle lets the player's pending work run before
        // the alert is read.
        Robolectric.buildActivity(Player.class, intent).setup().windowFocusChanged(true);
        ScreenJobs.settle();
        // The latest alert dialog carries the no-rights message, which names the channel.
        assertEquals("Lormeno One is not part of your subscription.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
