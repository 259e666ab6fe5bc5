package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ScreenInfo;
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

import stubs.backend.BackendServer;
import stubs.host.StartHost;

/** The "+" of an item: its popup buttons, each running its action. */
@RunWith(RobolectricTestRunner.class)
public class ActionMenuTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        UserSession.getInstance().getCustomer().setLanguage("eng");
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
        ScreenJobs.openStartScreen(MatrixScreen.class);
        // the operator's "OpenCatalog" on the start catalog's "TV channels", as a navigator tile runs it
        NavigationCursor tvChannels = new NavigationCursor(navigator(), ScreenJobs.home());
        tvChannels.push(1);
        MatrixScreen guide = ScreenJobs.open(okAction("OpenCatalog"), tvChannels, MatrixScreen.class);
        ScreenJobs.draw(guide);

        guide.findViewById(R.id.item_action).performClick();
        assertTrue(StartHost.texts(guide), StartHost.texts(guide).endsWith("dialog: | " + BackendServer.FILLER + " | Watch | Cancel"));
        ((ViewGroup) StartHost.dialog().findViewById(R.id.d_action_menu_list)).getChildAt(0).performClick();

        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(Player.class, intent).setup().windowFocusChanged(true);
        ScreenJobs.settle();
        assertEquals("Lormeno One is not part of your subscription.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static ScreenInfo navigator() {
        for (ScreenInfo screen : UserSession.getInstance().getCustomer().getGuideItems()) {
            if ("TNavigatorScrn".equals(screen.getPageType())) {
                return screen;
            }
        }
        throw new AssertionError("no navigator screen");
    }

    private static Action okAction(String name) {
        for (Object action : navigator().getParentItems()) {
            if (name.equals(((Action) action).getName())) {
                return (Action) action;
            }
        }
        throw new AssertionError(name);
    }
}
