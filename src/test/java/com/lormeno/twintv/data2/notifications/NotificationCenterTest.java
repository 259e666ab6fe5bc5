/*
 * Checks NotificationCenter's delivery: a post reaches only the listeners registered for its type
 * and still present. Recorder keeps every notification it receives so the test can count them. The
 * center is a shared instance, so the test removes its remaining listeners at the end.
 */
package com.lormeno.twintv.data2.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotificationCenterTest {

    /**
     * Returns false from every call.
     */
    static final class Recorder implements NotificationListener {
        final List<Notification> received = new ArrayList<>();

        @Override
        public boolean onNotification(Notification notification) {
            received.add(notification);
            return false;
        }
    }

    @Test
    public void aPostReachesTheListenersOfItsTypeButNotARemovedOne() {
        NotificationCenter center = NotificationCenter.getInstance();
        Recorder kept = new Recorder();
        Recorder removed = new Recorder();
        Recorder otherType = new Recorder();
        center.addListener(NotificationType.NTF_CONTENT_CHANGED, kept);
        center.addListener(NotificationType.NTF_CONTENT_CHANGED, removed);
        center.addListener(NotificationType.NTF_RECORDING_CHANGED, otherType);
        // Removed before the post, so this listener must receive nothing.
        center.removeListener(NotificationType.NTF_CONTENT_CHANGED, removed);

        // A content change for "zw:recordings" is delivered to NTF_CONTENT_CHANGED listeners.
        ContentChangedNotification posted = new ContentChangedNotification(new ContentReference("zw:recordings"));
        center.post(posted);

        assertEquals(1, kept.received.size());
        // The listener receives the posted object itself, not a copy.
        assertSame(posted, kept.received.get(0));
        assertEquals(0, removed.received.size());
        assertEquals(0, otherType.received.size());
        // Leaves the shared center without this test's listeners for later tests.
        center.removeListener(NotificationType.NTF_CONTENT_CHANGED, kept);
        center.removeListener(NotificationType.NTF_RECORDING_CHANGED, otherType);
    }
}
