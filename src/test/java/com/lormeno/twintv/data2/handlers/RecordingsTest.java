/*
 * Exercises network recording through the IViewHandler against the server that ScreenJobs
 * simulates. setUp logs in, grants a licence, opens the start screen and runs the community load
 * and recordings sync tasks by hand. Each test then runs recording Actions on event cursors and
 * checks three things: the requests the server received, the free disk space the handler reports,
 * and the texts of the Recordings screen. The helper run settles after each Action, so queued work
 * has finished before any assertion reads its effects, and last reads the request log back.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Network recordings are behind fNPVR, which the module licence keeps off: the recording sync and quota tasks that
 * init2 schedules behind that check are run directly, and so are the recording Actions.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    /**
     * The IViewHandler singleton, fetched after ScreenJobs.start and logged in by setUp before any
     * test uses it.
     */
    private IViewHandler handler;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        handler = IViewHandler.getInstance();
        handler.login("anna", "tv4anna");
        ScreenJobs.server.grantLicence("PR-BASIC"); // the household may watch the channel it records from
        // The start screen is open before the tasks run, so the refresh they cause has a screen to
        // reach.
        ScreenJobs.openStartScreen(MatrixScreen.class);
        // what init2 schedules when fNPVR is entitled
        handler.communityLoadTask.run();
        // The sync runs after the community load, which gives each test a known list of recordings
        // before it acts.
        handler.recordingsSyncTask.run();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aRecordingIsMadeFromAnEventListedWithItsQuotaAndDeleted() throws Exception {
        // The quota is 100 with nothing recorded. The one-hour recording below takes it to 90, and
        // deleting that recording brings it back to 100.
        assertEquals(100, handler.getFreeDiskSpace());
        NavigationCursor onEvent = ScreenJobs.onEvent("CH-ONE", "Cooking Together");
        // The cursor points at the event, so the Action records that programme on CH-ONE.
        run(ActionType.CREATERECORDING, onEvent);

        // last fails the test when no createRecording request was sent, so the checks below always
        // have a request to inspect.
        String created = last("createRecording");
        // The request is the failure message. It must name the channel and a duration of 3600
        // seconds, the programme's full hour.
        assertTrue(created, created.contains("channelId=CH-ONE") && created.contains("duration=3600"));
        assertEquals(90, handler.getFreeDiskSpace());
        // Opens Recordings the way the menu does and waits for the MatrixScreen it starts.
        MatrixScreen recordings = ScreenJobs.open(ScreenJobs.menuAction("Recordings"), null, MatrixScreen.class);
        // The content's texts come in order: the recorded title first, then the page heading.
        assertEquals("[Cooking Together, Recordings\n(1)]", ScreenJobs.texts(recordings.findViewById(R.id.content)).toString());
        // The title's left edge may not fall before the back button's right edge, so the two never
        // overlap.
        assertTrue(recordings.findViewById(R.id.page_title).getLeft() >= recordings.findViewById(R.id.page_back).getRight());

        // Deleting goes through the same event cursor that created the recording.
        run(ActionType.DELETERECORDING, onEvent);
        assertTrue(last("deleteRecording").contains("recordingId="));
        // Once deleted, the event has no recording for the handler to return.
        assertNull(handler.getRecording((Event) onEvent.getLeafNode()));
        assertEquals(100, handler.getFreeDiskSpace());
        handler.communityLoadTask.run(); // the recordings sync
        // Lets the refreshed list draw before its texts are read.
        ScreenJobs.settle();
        // The empty-state text takes the recorded title's place, while the heading stays
        // unchanged.
        assertEquals("[No recordings yet., Recordings\n(1)]", ScreenJobs.texts(recordings.findViewById(R.id.content)).toString());
    }

    @Test
    public void aRecordingIsDeletedFromTheRecordingsPage() throws Exception {
        // The recording is made first, so the page opened below has exactly one tile.
        run(ActionType.CREATERECORDING, ScreenJobs.onEvent("CH-TWO", "Garden Club"));
        MatrixScreen recordings = ScreenJobs.open(ScreenJobs.menuAction("Recordings"), null, MatrixScreen.class);
        // Lays out the screen so that the tile's views exist before one is looked up.
        ScreenJobs.draw(recordings);

        // the tile's Delete recording, which fNPVR keeps from its options, run behind that check
        NavigationCursor tile = ((AbstractMediaItemView) recordings.findViewById(R.id.item_title).getParent()).navigationCursor;
        assertEquals("Garden Club", tile.getLeafNode().getTitle());
        // Runs the tile's option by its label on the tile's own cursor.
        ScreenJobs.runOption(tile, "Delete recording");
        ScreenJobs.settle();
        // The delete must reach the server with a recording id.
        assertTrue(last("deleteRecording").contains("recordingId="));
        handler.communityLoadTask.run(); // the recordings sync
        ScreenJobs.settle();
        assertEquals("[No recordings yet., Recordings\n(1)]", ScreenJobs.texts(recordings.findViewById(R.id.content)).toString());
    }

    @Test
    public void recordingsPlannedAreListedWhenRecordingsIsOpenedAgain() throws Exception {
        // The start screen is the activity the menu action starts Recordings from.
        Activity home = AndroidUtilities.getActivity();
        // Executing the menu action only queues an intent on home. Building the screen from that
        // intent with a controller lets the test close it again below.
        ScreenJobs.menuAction("Recordings").execute(null, new Trigger(TriggerType.ui, "test"), null);
        ActivityController<MatrixScreen> first = Robolectric.buildActivity(MatrixScreen.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ScreenJobs.settle();
        // Opened before anything is recorded, the page shows its empty-state text.
        assertEquals("[No recordings yet., Recordings\n(1)]", ScreenJobs.texts(first.get().findViewById(R.id.content)).toString());
        first.pause().stop().destroy(); // Back closes it

        // Both recordings are made while no Recordings screen is open.
        run(ActionType.CREATERECORDING, ScreenJobs.onEvent("CH-ONE", "Cooking Together"));
        run(ActionType.CREATERECORDING, ScreenJobs.onEvent("CH-TWO", "Garden Club"));
        MatrixScreen recordings = ScreenJobs.open(ScreenJobs.menuAction("Recordings"), null, MatrixScreen.class);
        // A freshly opened page lists both titles in order, followed by the heading.
        assertEquals("[Cooking Together, Garden Club, Recordings\n(2)]", ScreenJobs.texts(recordings.findViewById(R.id.content)).toString());
    }

    @Test
    public void anEventOnAChannelOutsideTheSubscriptionIsNotRecordedAndThePopupNamesTheChannel() throws Exception {
        // The test expects CH-SPORT to fall outside the licence granted in setUp.
        NavigationCursor onEvent = ScreenJobs.onEvent("CH-SPORT", "Tennis Highlights");
        run(ActionType.CREATERECORDING, onEvent);

        // The popup names the channel, the cursor's current node, rather than the event.
        assertEquals(onEvent.getCurrentNode().getTitle() + " is not part of your subscription.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Checks the whole request log, so no createRecording request may have been sent at any
        // point.
        assertFalse(ScreenJobs.server.requests.toString().contains("ACTION=createRecording"));
    }

    /**
     * Scans every request and keeps overwriting found, so the latest match wins. The assertion
     * carries the action name as its message when nothing matches.
     */
    private String last(String action) {
        String found = null;
        for (String request : ScreenJobs.server.requests) {
            if (request.contains("ACTION=" + action)) {
                found = request;
            }
        }
        assertTrue(action, found != null);
        return found;
    }

    private void run(ActionType type, NavigationCursor context) throws Exception {
        // Builds an Action named after its type, with a null second argument and false, and runs
        // it with a ui trigger. The settle that follows finishes what the Action queued.
        new Action(type.name(), null, type, false).execute(context, new Trigger(TriggerType.ui, "test"), null);
        ScreenJobs.settle();
    }

}
