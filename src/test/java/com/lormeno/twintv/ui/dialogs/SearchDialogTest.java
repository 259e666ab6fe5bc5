package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.StartHost;

/** Search is behind fSearch, which the module licence keeps off: the search popup is opened directly over the start screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {

    private Activity home;
    private SearchDialog search;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        UserSession.getInstance().getCustomer().setLanguage("eng");
        HandlerRegistry.getInstance().getHouseholdHandlers()[0].login("ben", "tv4ben");
        home = ScreenJobs.openStartScreen(MatrixScreen.class);
        search = new SearchDialog(home);
        search.trackScreen("Searchbutton");
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void threeLettersBringSuggestionsAndATappedOneOpensItsResultsAsACatalog() throws Exception {
        search.searchBox.setText("ha");
        ScreenJobs.settle();
        assertTrue(shown(), shown().endsWith("dialog: | Recent searches | ha | Clear history"));
        search.searchBox.setText("har");
        ScreenJobs.settle();
        assertTrue(shown(), shown().endsWith("dialog: | Suggestions | har | Clear history | Harbour"));

        ListView list = search.resultsList;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScreenJobs.settle();
        MatrixScreen results = ScreenJobs.follow(home, MatrixScreen.class);
        assertEquals("MatrixScreen: Back | Search: Harbour | Menu | The Harbour | Films (1)", StartHost.texts(results).replace('\n', ' '));
    }

    @Test
    public void anEmptyQuerySearchesNothing() throws Exception {
        search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ScreenJobs.settle();

        assertNull(shadowOf(home).peekNextStartedActivity());
        assertTrue(search.isShowing());
        assertEquals(0, search.resultsList.getAdapter().getCount());
    }

    private String shown() {
        return StartHost.texts(home);
    }
}
