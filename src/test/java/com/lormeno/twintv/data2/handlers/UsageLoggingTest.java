/*
 * Checks usage logging through the requests the simulated server receives: logged keeps only the
 * createLogEvent requests. Tests make screens and actions log, then call
 * HandlerRegistry.reset(false) to send the queue. Sending is asynchronous, so each test polls the
 * log in 50 ms steps up to a fixed limit before asserting. One test routes logging to the Google
 * Tracker through the config instead and reads the hits Tracker.SENT holds.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;

import com.google.android.gms.analytics.Tracker;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.dialogs.SearchDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.StartHost;

/** Usage logging is on where the operator export (enableIViewLogging) and the device's logging flag say so. */
@RunWith(RobolectricTestRunner.class)
public class UsageLoggingTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void screensAndActionsAreQueuedAndSentToTheLoggingModule() throws Exception {
        IViewHandler.getInstance().login("anna", "tv4anna");
        // init2 runs after login.
        IViewHandler.getInstance().init2(); // the start-up's data loading step
        MatrixScreen home = ScreenJobs.openStartScreen(MatrixScreen.class);
        ScreenJobs.menuAction("Films").execute(null, new Trigger(TriggerType.ui, "Films"), null);
        // home makes way for the films
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(home);
        // Waits for the MatrixScreen that home started for Films.
        MatrixScreen films = ScreenJobs.follow(home, MatrixScreen.class);
        // Logs the search dialog's screen, which yields the AE event checked below.
        new SearchDialog(films).trackScreen("Searchbutton");
        assertTrue(logged().isEmpty()); // queued

        HandlerRegistry.reset(false); // the app's shutdown sends what is queued
        // Waits at most 40 × 50 ms = 2 s, and stops as soon as two requests arrive.
        for (int i = 0; i < 40 && logged().size() < 2; i++) {
            Thread.sleep(50);
        }
        List<String> logged = logged();
        // The Home page view is sent first.
        assertTrue(logged.toString(), logged.get(0).contains("event=PV") && logged.get(0).contains("source=Home"));
        // The search dialog's action is sent second.
        assertTrue(logged.toString(), logged.get(1).contains("event=AE") && logged.get(1).contains("source=OpenPopup"));
    }

    @Test
    public void theStartScreenIsLoggedWithItsTimesWhenLeftAfterTenSeconds() throws Exception {
        StartHost host = new StartHost();
        // Starts the app from its splash screen and waits for the start screen.
        host.launchSplash();
        Activity home = host.waitForStartScreen();
        Thread.sleep(11000); // a screen closed with none opened after it is logged after 10 s
        ScreenJobs.menuAction("Films").execute(null, new Trigger(TriggerType.ui, "Films"), null);
        // Waits until a MatrixScreen other than home is on top.
        host.until(() -> host.top() instanceof MatrixScreen && host.top() != home, "Films");

        HandlerRegistry.reset(false); // the app's shutdown sends what is queued
        // Waits at most 2 s for the Home-to-Media page view.
        for (int i = 0; i < 40 && !logged().toString().contains("source=Home&target=Media"); i++) {
            Thread.sleep(50);
        }
        // The list's toString separates requests with ", ", and [^,]* keeps the match inside one
        // request. One PV request must therefore carry source=Home&target=Media.
        assertTrue(logged().toString(), logged().toString().matches(".*event=PV[^,]*source=Home&target=Media.*"));
    }

    @Test
    public void actionsLoggedWhileAFullQueueIsBeingSentWaitForItAndAreAllSent() throws Exception {
        IViewHandler.getInstance().login("anna", "tv4anna");
        IViewHandler.getInstance().init2();
        // the menu bar opened and closed, as BasePopupDialog logs it, while each full queue of 20 is sent
        FutureTask<Void> menuOpenings = new FutureTask<Void>(() -> {
            for (int i = 0; i < 100; i++) {
                HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(new Trigger(TriggerType.ui, "Menu"), "OpenPopup", new String[4]);
            }
        }, null);
        new Thread(menuOpenings).start();
        // Waits up to 30 s and rethrows any failure from the logging thread.
        menuOpenings.get(30, TimeUnit.SECONDS);

        HandlerRegistry.reset(false); // the app's shutdown sends what is queued
        // Waits at most 100 × 50 ms = 5 s for all 100 requests.
        for (int i = 0; i < 100 && logged().size() < 100; i++) {
            Thread.sleep(50);
        }
        // Exactly 100 requests means no action was lost and none was sent twice.
        assertEquals(100, logged().size());
    }

    @Test
    public void whereTheConfigRoutesLoggingToGoogleScreensAreSentAsScreenViews() throws Exception {
        // The config is changed before the start screen opens, which is when logging is routed.
        ScreenJobs.config().setProperty("LoggingInterface", "GoogleLoggingHandler");
        // Clears earlier hits, so index 0 is this test's first screen view.
        Tracker.SENT.clear();
        ScreenJobs.openStartScreen(MatrixScreen.class);

        // The "&cd" field of the hit holds the screen name.
        assertEquals("Home", Tracker.SENT.get(0).get("&cd"));
    }

    /** The createLogEvent calls the stand-in received. */
    private static List<String> logged() {
        List<String> logged = new ArrayList<String>();
        // Iterates over a copy, so requests that sending threads add meanwhile don't disturb the
        // loop.
        for (String request : new ArrayList<String>(ScreenJobs.server.requests)) {
            if (request.contains("ACTION=createLogEvent")) {
                logged.add(request);
            }
        }
        return logged;
    }
}
