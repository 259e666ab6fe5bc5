/*
 * Checks Event's time predicates against the current clock in epoch seconds. An event from 10 s
 * before now to 10 s after is running and not finished, one that starts in the future is not
 * running, and one that ended 10 s ago is finished.
 */
package com.lormeno.twintv.data.entities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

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
