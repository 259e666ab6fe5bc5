/*
 * Tests the ordering rules of three comparators: ProgramOrderComparator on reminders,
 * ItemComparator on recordings and EmergencyFirstComparator on scheduled messages. Before each
 * test, setUp gives AndroidUtilities the Robolectric application context and sets a new
 * ApplicationSettings as the session's customer. The helpers build one-hour events from a start
 * second and wrap them in a reminder with lead and trail, a recording with a state and key, or a
 * message with an alert level and timestamp.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.RecordingState;
import com.lormeno.twintv.data2.model.Reminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {

    @Before
    public void setUp() {
        AndroidUtilities.setContext(RuntimeEnvironment.getApplication());
        new UserSession().setCustomer(new ApplicationSettings());
    }

    private static ChannelEvent event(int start) {
        // Every event lasts 3600 s; the other two arguments are left as null and 0L.
        return new ChannelEvent(new Event(start, start + 3600), null, 0L);
    }

    private static Reminder reminder(int start, int lead, int trail) {
        return new Reminder(event(start), lead, trail);
    }

    private static Recording recording(int start, RecordingState state) {
        Recording recording = new Recording(event(start), 0, 0);
        recording.setState(state);
        // The key is "rec" plus the start, so it differs for each recording built here.
        recording.setKey("rec" + start);
        return recording;
    }

    private static ScheduledItem message(String id, AlertLevel level, long timestamp) {
        ScheduledItem message = new ScheduledItem(id, null);
        message.setLevel(level);
        message.setTimestamp(timestamp);
        return message;
    }

    @Test
    public void eachReminderIsKeyedByItsOwnLeadOrTrailTime() {
        int now = (int) (System.currentTimeMillis() / 1000);
        ProgramOrderComparator comparator = new ProgramOrderComparator(null);

        // planned: start minus lead, so the later start with the longer lead comes first
        assertTrue(comparator.compare(reminder(now + 10000, 0, 0), reminder(now + 10100, 600, 0)) > 0);
        // in progress: start plus trail, so the shorter trail comes first
        assertTrue(comparator.compare(reminder(now - 20, 60, 600), reminder(now - 10, 60, 20)) > 0);
    }

    @Test
    public void plannedRecordingsComeFirstOldestFirstAndCompletedOnesNewestFirst() {
        Recording plannedLater = recording(9000, RecordingState.planned);
        Recording plannedSooner = recording(8000, RecordingState.planned);
        Recording completedOld = recording(1000, RecordingState.completed);
        Recording completedNew = recording(5000, RecordingState.completed);
        List list = new ArrayList(Arrays.asList(completedOld, plannedLater, completedNew, plannedSooner));

        // Expected order: planned 8000 then 9000, ascending, followed by completed 5000 then 1000,
        // descending.
        Collections.sort(list, new ItemComparator(null));

        assertEquals(Arrays.asList(plannedSooner, plannedLater, completedNew, completedOld), list);
    }

    @Test
    public void emergencyMessagesComeFirstThenNewerOnes() {
        ScheduledItem old = message("a", AlertLevel.normal, 1000000L);
        ScheduledItem recent = message("b", AlertLevel.alert, 5000000L);
        ScheduledItem emergency = message("c", AlertLevel.emergency, 0L);
        List list = new ArrayList(Arrays.asList(old, recent, emergency));

        // The emergency message leads despite its zero timestamp, and recent comes before old.
        Collections.sort(list, new EmergencyFirstComparator(null));

        assertEquals(Arrays.asList(emergency, recent, old), list);
    }
}
