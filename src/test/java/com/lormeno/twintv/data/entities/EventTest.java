package com.lormeno.twintv.data.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Test
    public void timesAreSecondsAndComeBackAsTime() {
        Time start = new Time();
        start.set(1700000000000L);
        Time end = new Time();
        end.set(1700003600000L);

        Event event = new Event("zw:events?i=1", "News", start, end);

        assertEquals(1700000000, event.getStartTime());
        assertEquals(3600, event.getDuration());
        assertEquals(1700000000000L, event.getStartDate().toMillis(false));
        assertEquals(1700003600000L, event.getEndDate().toMillis(false));
    }

    @Test
    public void anEventRunsFromJustAfterItsStartAndHasFinishedOnlyAfterItsEnd() {
        int now = (int) (System.currentTimeMillis() / 1000);
        Event running = new Event(now - 10, now + 10);
        assertTrue(running.isRunning());
        assertFalse(running.isFinished());
        assertFalse(new Event(now + 10, now + 20).isRunning());
        assertTrue(new Event(now - 20, now - 10).isFinished());
    }
}
