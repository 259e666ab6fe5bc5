/*
 * Opens the start screen matrix for a logged-in household in English, builds a search dialog over
 * it and checks what typing and submitting do. Short input shows the recent searches, and three
 * letters bring suggestions. A picked suggestion or a submitted query opens a results matrix,
 * whose first result leads to a detail screen. firstFound runs that submit-and-open path for the
 * detail tests. shown reads the start screen's texts, where the dialog's texts come at the end.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        // One dialog per test, used by the tests and by the helpers below.
        search = new SearchDialog(home);
        search.trackScreen("Searchbutton");
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void threeLettersBringSuggestionsAndATappedOneOpensItsResultsAsACatalog() throws Exception {
        // Two letters only show the recent searches header and the typed text.
        search.searchBox.setText("ha");
        ScreenJobs.settle();
        assertTrue(shown(), shown().endsWith("dialog: | Recent searches | ha | Clear history"));
        // At three letters the header becomes Suggestions and Harbour is offered.
        search.searchBox.setText("har");
        ScreenJobs.settle();
        assertTrue(shown(), shown().endsWith("dialog: | Suggestions | har | Clear history | Harbour"));

        ListView list = search.resultsList;
        // The row view for position 0, the Harbour suggestion, is made from the adapter and passed
        // to the item click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScreenJobs.settle();
        // The picked suggestion opens a results matrix titled by the search, with one film found.
        MatrixScreen results = ScreenJobs.follow(home, MatrixScreen.class);
        // Line breaks in the texts are turned into spaces before the comparison.
        assertEquals("MatrixScreen: Back | Search: Harbour | Menu | The Harbour | Films (1)", StartHost.texts(results).replace('\n', ' '));
    }

    @Test
    public void aProgrammeFoundShowsItsDescriptionOnItsDetailWhoseWatchPlaysItsChannel() throws Exception {
        // on Wi-Fi, so the player asks nothing about the mobile network
        ConnectivityManager cm = (ConnectivityManager) AndroidUtilities.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first result for quiz is a programme, and its detail shows the title, the length and
        // the description.
        DetailScreen detail = firstFound("quiz");
        assertTrue(StartHost.texts(detail), StartHost.texts(detail).contains("Quiz Night\n\n90 min\n\nFour teams, one trophy."));

        // item_button is the detail's watch button, and the player is built by hand from the
        // intent it started.
        detail.findViewById(R.id.item_button).performClick();
        Player player = Robolectric.buildActivity(Player.class, shadowOf(detail).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        ScreenJobs.settle();
        // the programme's channel, unpaid here
        assertTrue(StartHost.texts(player), StartHost.texts(player).contains("Lormeno Two is not part of your subscription."));
    }

    /** The search answer gives a film's description with its line break, as the operator export's "/%/" marks it. */
    @Test
    public void aFilmFoundShowsItsDescriptionLineByLine() throws Exception {
        DetailScreen detail = firstFound("night");
        // The description keeps its line break, so its two lines appear one after the other.
        assertTrue(StartHost.texts(detail), StartHost.texts(detail).contains("90 min\n\nSix strangers, one train.\nOne night.\n"));
    }

    @Test
    public void anEmptyQuerySearchesNothing() throws Exception {
        // Submits with no text typed.
        search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ScreenJobs.settle();

        // Nothing is started, the dialog stays open and the results list is empty.
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertTrue(search.isShowing());
        assertEquals(0, search.resultsList.getAdapter().getCount());
    }

    /** Searches for the word and opens the detail of the first result. */
    private DetailScreen firstFound(String word) throws Exception {
        // Each step settles or draws before the next one reads views. The matrix is drawn so that
        // item_title exists, and the click goes to the title's parent view, the result itself.
        search.searchBox.setText(word);
        search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ScreenJobs.settle();
        MatrixScreen results = ScreenJobs.follow(home, MatrixScreen.class);
        ScreenJobs.draw(results);
        ((View) results.findViewById(R.id.item_title).getParent()).performClick();
        DetailScreen detail = ScreenJobs.follow(results, DetailScreen.class);
        ScreenJobs.draw(detail);
        return detail;
    }

    private String shown() {
        return StartHost.texts(home);
    }
}
