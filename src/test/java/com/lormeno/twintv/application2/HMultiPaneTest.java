/*
 * Opens HMultiPane on three messages built by the messages helper and checks how a message opens
 * and how the emergency level behaves. A tapped message is followed into HMultiPaneDetail by
 * building that activity from the intent the pane recorded as started. The detail's previous and
 * next buttons must wrap around the ends of the list. A first message at emergency level must hide
 * and block Back.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.ScreenJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HMultiPaneTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aTappedMessageOpensItsDetailWherePreviousAndNextWrapAround() throws Exception {
        HMultiPane pane = ScreenJobs.open(ScreenJobs.openPage("Messages", "THMultiPane",
                messages(AlertLevel.normal)), null, HMultiPane.class);
        // The messages list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) pane.findViewById(R.id.content)).getChildAt(0);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent intent = shadowOf(pane).getNextStartedActivity();
        // Robolectric only records the started intent, so the detail activity is built from it
        // here.
        HMultiPaneDetail detail = Robolectric.buildActivity(HMultiPaneDetail.class, intent).setup().get();
        ScreenJobs.settle();
        assertTrue(shownIn(detail).contains("First"));
        // The title starts at or right of the back button's right edge, so the two do not overlap.
        assertTrue(detail.findViewById(R.id.page_title).getLeft() >= detail.findViewById(R.id.page_back).getRight());

        // Previous on the first message, index 0, wraps to the last one, Third. Next from Third
        // wraps back to First.
        detail.findViewById(R.id.catalog_previous).performClick();
        ScreenJobs.settle();
        assertTrue(shownIn(detail).contains("Third"));
        detail.findViewById(R.id.catalog_next).performClick();
        ScreenJobs.settle();
        assertTrue(shownIn(detail).contains("First"));
    }

    @Test
    public void anEmergencyMessageHidesBackAndBlocksIt() throws Exception {
        HMultiPane pane = ScreenJobs.open(ScreenJobs.openPage("Messages", "THMultiPane",
                messages(AlertLevel.emergency)), null, HMultiPane.class);

        assertEquals(View.GONE, pane.findViewById(R.id.page_back).getVisibility());
        pane.onBackPressed();
        // Back is ignored: the pane is not finishing after it.
        assertFalse(pane.isFinishing());
    }

    /** Three messages, the first at the given level. */
    private static Catalog messages(AlertLevel firstLevel) {
        List<ScheduledItem> messages = new ArrayList<ScheduledItem>();
        for (String title : new String[] {"First", "Second", "Third"}) {
            // Each id is the title after "MSG-", for example "MSG-First".
            messages.add(new ScheduledItem("MSG-" + title, title));
        }
        // Only the first message is given the level; the other two keep the default level of
        // ScheduledItem.
        messages.get(0).setLevel(firstLevel);
        return new Catalog(messages);
    }

    private static String shownIn(HMultiPaneDetail detail) {
        return ScreenJobs.texts(detail.findViewById(R.id.detail)).toString();
    }
}
