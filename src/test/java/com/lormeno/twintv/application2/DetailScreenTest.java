/*
 * Opens DetailScreen on operator data served through ScreenJobs, which is started before each test
 * and stopped after it. The tests cover the guide's day arrows, a channel page's cards and the
 * Watch button. A screen is opened from an operator action or page, then ScreenJobs.draw and
 * settle, or the local settles, let layout and queued work finish before views are read. Expected
 * day labels come from ScreenJobs.today(offset) formatted with TimeFormatter, so they follow the
 * current date. The card helper is package-visible so that HtmlScreenTest can find an item's card
 * the same way.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;
import com.lormeno.twintv.ScreenJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void theEpgDetailOfTheChannelsStepsThroughTheGuideDaysWithTheArrows() throws Exception {
        // Lormeno Two: its guide runs into tomorrow
        Catalog channel = (Catalog) ScreenJobs.child(ScreenJobs.home(), "TV channels").loadChildren().get(1);
        // The EpgDetail page is given a catalog holding only the second child of TV channels.
        DetailScreen screen = ScreenJobs.open(ScreenJobs.openPage("EpgDetail", "TDetailedEventScrn",
                new Catalog(Collections.singletonList(channel))), null, DetailScreen.class);
        TextView day = (TextView) screen.findViewById(R.id.page_timemenu);
        // The detail opens on today's guide day.
        assertEquals(TimeFormatter.format(ScreenJobs.today(0), DateFormatStyle.fShortDay), day.getText().toString());
        // epg.days.offset=-3: yesterday is in the guide
        assertTrue(screen.findViewById(R.id.page_dayspinner_left).isEnabled());

        screen.findViewById(R.id.page_dayspinner_right).performClick();
        ScreenJobs.settle();
        assertEquals(TimeFormatter.format(ScreenJobs.today(1), DateFormatStyle.fShortDay), day.getText().toString());
        assertTrue(screen.findViewById(R.id.page_dayspinner_left).isEnabled());
        // epg.days=5 from three days back ends the guide at midnight after tomorrow: the same hour a day later is past it
        assertFalse(screen.findViewById(R.id.page_dayspinner_right).isEnabled());

        // back to the first day, three days ago
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.page_dayspinner_left).performClick();
            ScreenJobs.settle();
        }
        // Four left presses from tomorrow pass through today, -1 and -2 to -3, the guide's first
        // day, where left is disabled.
        assertEquals(TimeFormatter.format(ScreenJobs.today(-3), DateFormatStyle.fShortDay), day.getText().toString());
        assertFalse(screen.findViewById(R.id.page_dayspinner_left).isEnabled());
    }

    @Test
    public void theDayArrowsOfAProgrammesDetailReachEveryDayOfTheGuideADayAPress() throws Exception {
        // from Quiz Night, today: "<" back to the first day, three days ago, then ">" on to tomorrow's Garden Club
        DetailScreen two = ScreenJobs.open(openEventDetail(), ScreenJobs.onEvent("CH-TWO", "Quiz Night"), DetailScreen.class);
        ScreenJobs.draw(two);
        int shown = 0;
        // Each entry is one day from the previous, and the direction is chosen by comparing with
        // the day shown. From 0, the entries -1, -2 and -3 go left, then -2 through 1 go right.
        for (int day : new int[] {-1, -2, -3, -2, -1, 0, 1}) {
            two.findViewById(day < shown ? R.id.page_dayspinner_left : R.id.page_dayspinner_right).performClick();
            // settles is false when work is still queued after a thousand tasks, which this
            // message reports as endless refreshing.
            assertTrue("the screen keeps refreshing", settles());
            ScreenJobs.draw(two);
            assertEquals(TimeFormatter.format(ScreenJobs.today(day), DateFormatStyle.fShortDay),
                    ((TextView) two.findViewById(R.id.page_timemenu)).getText().toString());
            // Left stays enabled on every day except -3, the first day of the guide.
            assertEquals(day > -3, two.findViewById(R.id.page_dayspinner_left).isEnabled());
            shown = day;
        }
        assertFalse(two.findViewById(R.id.page_dayspinner_right).isEnabled());
        // After the last step, to +1, the detail must show tomorrow's Garden Club card; card
        // throws if it is missing.
        card(two, "Garden Club");
    }

    @Test
    public void aProgrammeTappedOnTheTvChannelsPageOpensItsChannelRows() throws Exception {
        MatrixScreen start = ScreenJobs.openStartScreen(MatrixScreen.class);
        ScreenJobs.tile(start, "TV channels").performClick();
        MatrixScreen channels = ScreenJobs.follow(start, MatrixScreen.class);
        ScreenJobs.draw(channels);
        ((ViewGroup) channels.findViewById(R.id.content_items)).getChildAt(1).performClick();

        // The tap on the second item of the channels page opens a DetailScreen, which the test
        // then follows.
        DetailScreen detail = ScreenJobs.follow(channels, DetailScreen.class);
        ScreenJobs.draw(detail);
        String card = ScreenJobs.texts(card(detail, BackendServer.FILLER)).toString();
        // The card's text must contain the first channel's name followed by " / ".
        assertTrue(card, card.contains("Lormeno One / "));
    }

    @Test
    public void anEventsDetailOffersWatchWhileItIsOnWhichPlaysItsChannelAndNoneBeforeItStarts() throws Exception {
        DetailScreen quiz = ScreenJobs.open(openEventDetail(), ScreenJobs.onEvent("CH-TWO", "Quiz Night"), DetailScreen.class);
        ScreenJobs.draw(quiz);
        // City Stories has not started yet, so its card keeps the Watch button invisible.
        assertEquals(View.INVISIBLE, card(quiz, "City Stories").findViewById(R.id.item_button).getVisibility());
        TextView watch = (TextView) card(quiz, "Quiz Night").findViewById(R.id.item_button);
        assertEquals("Watch", watch.getText().toString());
        watch.performClick();
        // The Player intent carries the action. takeActionCallback reads it back, and its leaf
        // node is the channel to play.
        Intent player = shadowOf(quiz).getNextStartedActivity();
        assertEquals("Lormeno Two", TwinTVBaseActivity.takeActionCallback(player, null).getLeafNode().getTitle());
    }

    /** The operator's action that opens an event's detail, as a tap on the event runs it. */
    private static Action openEventDetail() {
        // Searches every guide screen's parent actions by name and returns the first one named
        // OpenEventMediaItemDetail.
        for (ScreenInfo screen : UserSession.getInstance().getCustomer().getGuideItems()) {
            for (Action action : screen.getParentItems()) {
                if ("OpenEventMediaItemDetail".equals(action.getName())) {
                    return action;
                }
            }
        }
        throw new AssertionError("no OpenEventMediaItemDetail");
    }

    /**
     * Runs the main looper's due tasks, a thousand at most (a day's scroll takes some dozens): true when it ran out of
     * them before that. A card's background result may come in just after, so the looper is not asked again.
     */
    private static boolean settles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int i = 0;
        // For example, 40 queued tasks stop the loop at i = 40, so the result is true. Only a
        // looper still busy after 1000 tasks makes it false.
        for (; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        return i < 1000;
    }

    /** The detail card of the item with this title. */
    static View card(DetailScreen screen, String title) {
        ViewGroup cards = (ViewGroup) screen.findViewById(R.id.content_items);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Only DetailedItemView children are considered, and the first one whose item title
            // equals the given title is returned.
            if (cards.getChildAt(i) instanceof DetailedItemView && title.equals(((DetailedItemView) cards.getChildAt(i)).getItem().getTitle())) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not shown");
    }
}
