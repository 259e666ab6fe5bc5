/*
 * Opens the films catalog through the screen harness with English labels, drawn with native
 * graphics so views get real sizes. The first test taps a tile and follows to DetailScreen. There
 * it checks the leaf title, the card at the row's start, its "2/4" text, and that the action
 * button's text is shown whole. The second test opens the header's section menu, filters it by
 * typing, and taps the one entry left.
 */
package com.lormeno.twintv.ui2.views.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.entities.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.host.StartHost;

/** The films catalog, opened by the menu's "Films" action: a row of tiles under a header with its section menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogBrowseTest {

    private MatrixScreen films;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        UserSession.getInstance().getCustomer().setLanguage("eng");
        films = ScreenJobs.open(ScreenJobs.menuAction("Films"), null, MatrixScreen.class);
        // Drawing lays out the screen, so widths and child positions read later are set.
        ScreenJobs.draw(films);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aTappedTileOpensTheDetailOfItsFilm() throws Exception {
        assertEquals("MatrixScreen: Back | Films | Menu | The Harbour | Night Train | Films (4)", shown());
        // The item row's child 2 is taken as the Night Train tile; the detail's title check
        // confirms it.
        ItemView nightTrain = (ItemView) ((ViewGroup) films.findViewById(R.id.content_items)).getChildAt(2);
        nightTrain.performClick();

        DetailScreen detail = ScreenJobs.follow(films, DetailScreen.class);
        ScreenJobs.draw(detail);
        assertEquals("Night Train", detail.getScreenState().getLeafNode().getTitle());
        View page = firstPage(detail);
        assertEquals("Night Train", ((DetailedItemView) page).getItem().getTitle());
        // Night Train is the second of the catalog's four films, hence "2/4".
        assertTrue(ScreenJobs.texts(page).contains("2/4"));
        TextView button = (TextView) page.findViewById(R.id.item_button);
        // The failure message carries the button's text and width, so a wrong label or a clipped
        // one can be told apart.
        assertTrue(button.getText() + " in " + button.getWidth(), "Rent or subscribe".contentEquals(button.getText()) && ScreenJobs.shownWhole(button));
    }

    /** The card on the row's first page, beside the row's header. */
    private static View firstPage(DetailScreen detail) {
        // The row's start is the width of dummy_left. The card returned is the first child whose
        // left-to-right span covers that x, and an error is thrown if no child does.
        ViewGroup row = (ViewGroup) detail.findViewById(R.id.content_items);
        int start = detail.findViewById(R.id.dummy_left).getWidth();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getLeft() <= start && start < row.getChildAt(i).getRight()) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no card at " + start);
    }

    @Test
    public void theHeaderMenuListsTheRowFiltersAsOneTypesAndJumpsToTheEntry() throws Exception {
        films.findViewById(R.id.item_action2).performClick();
        ScreenJobs.settle();
        // Unfiltered, the menu shows the search field and all four entries.
        assertTrue(shown(), shown().endsWith("dialog: | Films | Close | [Search] | The Harbour | Night Train | Down the River | Summer Trailer"));

        ((EditText) StartHost.dialog().findViewById(R.id.d_popover_search)).setText("Night");
        ScreenJobs.settle();
        assertTrue(shown(), shown().endsWith("dialog: | Films | Close | Night | Night Train"));
        ListView sections = (ListView) StartHost.dialog().findViewById(R.id.d_popover_list);
        sections.getChildAt(0).performClick();

        assertEquals("Night Train", ScreenJobs.follow(films, DetailScreen.class).getScreenState().getLeafNode().getTitle());
    }

    private String shown() {
        // Line breaks are removed so that multi-line labels compare as one line.
        return StartHost.texts(films).replace("\n", "");
    }
}
