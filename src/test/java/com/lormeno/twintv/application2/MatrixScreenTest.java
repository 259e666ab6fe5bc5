/*
 * Robolectric tests of MatrixScreen. Each test opens either the start screen or a page built from
 * a catalog, then reads the texts, the row adapter, the drawn pixels or the dialog it shows.
 * ScreenJobs.start runs before each test and ScreenJobs.stop after it, so a test must not rely on
 * what an earlier test opened. Tests that check layout run in native graphics mode and call
 * ScreenJobs.draw first, so their views have real sizes. Tests that go from the start screen to a
 * page tap a tile, then take the next MatrixScreen from ScreenJobs.follow.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.TextItem;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.ui2.views.items.EventView;
import com.lormeno.twintv.ScreenJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatrixScreenTest {

    /**
     * Paired with tearDown: the start/stop pair brackets every test, and ScreenJobs.home() and the
     * start screen are used only between them.
     */
    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aMediaPageShowsEachCatalogAsARowOfTiles() throws Exception {
        // Opens a Media page over the home catalog with a null extra argument, so a catalog title
        // and a tile title should both appear among the content's texts.
        MatrixScreen screen = ScreenJobs.open(ScreenJobs.openPage("Media", "TMediaScrn", ScreenJobs.home()), null, MatrixScreen.class);

        // texts() gathers the strings under R.id.content. Joining the list into one string lets
        // contains() find a title anywhere, and on failure the assertion message shows the whole
        // text.
        String shown = ScreenJobs.texts(screen.findViewById(R.id.content)).toString();
        assertTrue(shown, shown.contains("Featured"));
        assertTrue(shown, shown.contains("The Harbour"));
    }

    @Test
    public void theStartScreenRowOpensThePageOfTheCatalogTapped() throws Exception {
        MatrixScreen start = ScreenJobs.openStartScreen(MatrixScreen.class);
        // Drawing lays the screen out before the row's adapter is read.
        ScreenJobs.draw(start);
        AdapterView row = (AdapterView) start.findViewById(R.id.content_items);
        // Continue watching is empty: hidden
        assertEquals(Arrays.asList("Featured", "TV channels", "Films", "Apps"), titles(row.getAdapter()));

        // Tapping the Apps tile should open that catalog's page as a new MatrixScreen, which
        // follow returns.
        ScreenJobs.tile(start, "Apps").performClick();

        MatrixScreen page = ScreenJobs.follow(start, MatrixScreen.class);
        List<String> shown = ScreenJobs.texts(page.findViewById(R.id.content));
        // The Apps page must list its own child, Weather, and none of the start row's other
        // catalogs, such as Films.
        assertTrue(shown.toString(), shown.contains("Weather") && !shown.toString().contains("Films"));
    }

    @Test
    public void aRowWhoseContentChangesBeforeItsItemsLoadShowsThemOnceLoaded() throws Exception {
        MatrixScreen start;
        // the row's load task reads its catalog under the catalog's lock: while the test holds it, the load can't end
        synchronized (ScreenJobs.home()) {
            start = ScreenJobs.openStartScreen(MatrixScreen.class);
            // as the guide's first day announces the channels
            NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:channels")));
            // Pending work runs while the lock is still held, so the change notification is
            // handled before the row's load can finish.
            ScreenJobs.settle();
        }
        // After the lock is released the load completes, and the row must still list all four
        // catalogs rather than an empty or stale list.
        ScreenJobs.draw(start);
        AdapterView row = (AdapterView) start.findViewById(R.id.content_items);
        assertEquals(Arrays.asList("Featured", "TV channels", "Films", "Apps"), titles(row.getAdapter()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts measured as drawn
    public void eachProgrammeOnTheTvChannelsPageShowsItsChannelTimeAndTitleWholeInItsRow() throws Exception {
        MatrixScreen start = ScreenJobs.openStartScreen(MatrixScreen.class);
        ScreenJobs.tile(start, "TV channels").performClick();
        MatrixScreen channels = ScreenJobs.follow(start, MatrixScreen.class);
        ScreenJobs.draw(channels);

        // The content's first child holds one view per channel row, and this page is expected to
        // have three.
        ViewGroup rows = (ViewGroup) ((ViewGroup) channels.findViewById(R.id.content)).getChildAt(0);
        assertEquals(3, rows.getChildCount());
        for (int r = 0; r < rows.getChildCount(); r++) {
            // each channel's row: its left spacer, then its programme
            EventView tile = (EventView) ((ViewGroup) rows.getChildAt(r).findViewById(R.id.content_items)).getChildAt(1);
            // Each of the three text fields must fit fully inside its tile. The failure message
            // gives the text, its top and the tile's height, to show where it was cut.
            for (int id : new int[] { R.id.event_channel, R.id.event_start, R.id.item_title }) {
                TextView text = (TextView) tile.findViewById(id);
                assertTrue(text.getText() + " at " + text.getTop() + " of " + tile.getHeight(), ScreenJobs.shownWhole(text));
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowsHeaderHidesTheTilesScrolledUnderIt() throws Exception {
        MatrixScreen start = ScreenJobs.openStartScreen(MatrixScreen.class);
        ScreenJobs.draw(start);
        // Scrolls the row by 150 so that the first tile moves under the row's header.
        ScreenJobs.swipe(start.findViewById(R.id.content_items), 150);
        View row = (View) start.findViewById(R.id.content_items).getParent();
        // Renders the row's parent into an ARGB bitmap so its pixels can be read back.
        Bitmap shown = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(shown));
        // the Featured tile lies under the header now, which shows the page there
        for (int x = 0; x < start.findViewById(R.id.dummy_left).getWidth(); x++) {
            assertEquals("at " + x, start.getResources().getColor(R.color.page_bg), shown.getPixel(x, 1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTitleWiderThanTheTitleBarEndsInAnEllipsis() throws Exception {
        // Continue watching is a home child whose title is longer than the title bar can fit.
        Catalog watching = ScreenJobs.child(ScreenJobs.home(), "Continue watching");
        MatrixScreen page = ScreenJobs.open(ScreenJobs.openPage("Media", "TMediaScrn", watching), null, MatrixScreen.class);
        ScreenJobs.draw(page);
        TextView title = (TextView) page.findViewById(R.id.page_title);
        assertEquals("Continue watching", title.getText().toString());
        // getEllipsisCount(0) counts the characters elided on the first line, so any count above
        // zero means the title ends in an ellipsis.
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);
    }

    @Test
    public void anEmptySearchShowsTheNoResultsDialogInsteadOfRows() throws Exception {
        // A catalog holding a single search/noresults text item is the shape of an empty search
        // result.
        Catalog noResults = new Catalog(Collections.singletonList(new TextItem("search", "noresults", "search/noresults")));
        MatrixScreen screen = ScreenJobs.open(ScreenJobs.openPage("SearchResults", "TMediaScrn", noResults), null, MatrixScreen.class);

        // getLatestAlertDialog returns the last AlertDialog shown. The screen must show the
        // message and add no children to content.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nothing found.", shadowOf(dialog).getMessage().toString());
        assertEquals(0, ((android.view.ViewGroup) screen.findViewById(R.id.content)).getChildCount());
    }

    /** The titles of the tiles a row lists. */
    private static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is cast to Entity, so an item of any other type would throw
            // ClassCastException.
            titles.add(((Entity) adapter.getItem(i)).getTitle());
        }
        return titles;
    }
}
