/*
 * Checks the time-dependent state of Recording and Reminder. The event helper wraps a plain Event,
 * with start and end in seconds, into the ChannelEvent both classes take. Recording.stateAt is
 * given fixed times, while Reminder.getState is read against the current clock, so its events are
 * placed relative to now.
 */
package com.lormeno.twintv.data2.model;

import static org.junit.Assert.assertEquals;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatesTest {

    @Before
    public void setUp() {
        AndroidUtilities.setContext(RuntimeEnvironment.getApplication());
        // Installs a fresh session with default settings before any model is built.
        new UserSession().setCustomer(new ApplicationSettings());
    }

    private static ChannelEvent event(int start, int end) {
        return new ChannelEvent(new Event(start, end), null, 0L);
    }

    @Test
    public void aRecordingRunsFromStartLessPaddingUntilEndPlusPadding() {
        // 60 s of padding before and after: inprogress starts at 1000 - 60 = 940 and completed
        // starts at 2000 + 60 = 2060.
        Recording recording = new Recording(event(1000, 2000), 60, 60);

        assertEquals(RecordingState.planned, recording.stateAt(939));
        assertEquals(RecordingState.inprogress, recording.stateAt(940));
        assertEquals(RecordingState.inprogress, recording.stateAt(2059));
        assertEquals(RecordingState.completed, recording.stateAt(2060));
    }

    @Test
    public void aReminderRunsFromStartLessLeadUntilStartPlusTrailOrTheEnd() {
        // The current time in seconds, the unit the events use.
        int now = (int) (System.currentTimeMillis() / 1000);

        // Starts in 120 s, beyond the 60 s lead, so it is still planned.
        assertEquals(ReminderState.planned, new Reminder(event(now + 120, now + 3600), 60, 300).getState());
        // Starts in 30 s, inside the lead, so it is already inprogress.
        assertEquals(ReminderState.inprogress, new Reminder(event(now + 30, now + 3600), 60, 300).getState());
        // Started 400 s ago, past the 300 s trail, so it is completed even though it runs another
        // hour.
        assertEquals(ReminderState.completed, new Reminder(event(now - 400, now + 3600), 60, 300).getState());
        // Ended a second ago, only 100 s after its start, so the end closes it before the trail
        // does.
        assertEquals(ReminderState.completed, new Reminder(event(now - 100, now - 1), 60, 300).getState());
    }
}
