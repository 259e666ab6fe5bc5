/*
 * Checks the recent-search history that the search popup keeps on the device. A submitted query is
 * written to the recentSearches properties file, listed when a new popup opens and removed by the
 * clear button. Once twenty entries are kept, each new search drops the oldest. Each test opens
 * the start screen matrix and builds its search dialogs directly over it.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application2.MatrixScreen;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search is behind fSearch, which the module licence keeps off: the search popup is opened directly. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchesTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        home = ScreenJobs.openStartScreen(MatrixScreen.class);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aSearchIsKeptListedNextTimeAndCleared() throws Exception {
        SearchDialog search = new SearchDialog(home);
        search.trackScreen("Searchbutton");
        search.searchBox.setText("harbour");
        // The search IME action submits the text, and settle lets the save finish before the file
        // is read.
        search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ScreenJobs.settle();
        // The newest search is stored under the key recentSearch0.
        assertEquals("harbour", stored().getProperty("recentSearch0"));

        // A second dialog is built to show that the history comes back from storage, not from the
        // first dialog.
        search = new SearchDialog(home);
        search.trackScreen("Searchbutton");
        ListAdapter recent = search.resultsList.getAdapter();
        // With no text typed, the results list shows the history, which holds one entry.
        assertEquals(1, recent.getCount());
        assertEquals("harbour", recent.getItem(0));

        search.findViewById(R.id.d_popover_clear_searches).performClick();
        // Clearing removes the list's adapter and leaves the stored file empty.
        assertNull(search.resultsList.getAdapter());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aNewSearchDropsTheOldestOnceTwentyAreKept() throws Exception {
        SearchDialog search = new SearchDialog(home);
        search.trackScreen("Searchbutton");
        // Twenty-one searches, harbour 1 to harbour 21, one more than the history keeps.
        for (int i = 1; i <= 21; i++) {
            search.searchBox.setText("harbour " + i);
            search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ScreenJobs.settle();
        }

        search = new SearchDialog(home);
        search.trackScreen("Searchbutton");
        ListAdapter recent = search.resultsList.getAdapter();
        // The list is newest first: harbour 21 is at index 0 and harbour 2 at index 19, so harbour
        // 1, the oldest, was dropped.
        assertEquals(20, recent.getCount());
        assertEquals("harbour 21", recent.getItem(0));
        assertEquals("harbour 2", recent.getItem(19));
    }

    /** The recent searches as DeviceHandler keeps them on the device. */
    private Properties stored() throws Exception {
        // Reads recentSearches from the activity's files directory as a properties file;
        // FileInputStream throws if the file does not exist.
        Properties store = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home.getFilesDir(), "recentSearches"))) {
            store.load(in);
        }
        return store;
    }
}
