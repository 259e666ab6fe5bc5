/*
 * Starts the backend server, stores English in the app's settings, launches the app from its
 * splash screen and waits for the start screen. Each test then works the menu bar dialog. The
 * first opens and closes the bar with the menu key and picks its second tab. The second loads
 * messages, opens More and follows it into the films screen. The start host is reset before and
 * after each test, so no screen or dialog is left over from another test.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data2.handlers.IViewHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.host.StartHost;

/** The menu bar over the start screen, from the app's own start (phone width: two tabs and "More"). */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    private BackendServer server;
    /**
     * One host per test instance drives the launch and the waits for each screen.
     */
    private final StartHost host = new StartHost();
    private Activity home;

    @Before
    public void setUp() throws Exception {
        StartHost.reset();
        server = BackendServer.start();
        // The language is written to the TWINTVSETTINGS preferences before the splash launches, so
        // the app starts with English already chosen.
        RuntimeEnvironment.getApplication().getSharedPreferences("TWINTVSETTINGS", 0).edit().putString("language", "eng").commit();
        host.launchSplash();
        // home is the start screen activity that both tests send keys and clicks to.
        home = host.waitForStartScreen();
    }

    @After
    public void tearDown() throws Exception {
        StartHost.reset();
        server.stop();
    }

    @Test
    public void theMenuKeyOpensAndClosesTheBarAndATabOpensItsScreen() throws Exception {
        // A full key press, down then up, opens the bar.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(StartHost.texts(home), StartHost.texts(home).endsWith("dialog: | Home | TV | More"));
        ViewGroup bar = (ViewGroup) StartHost.dialog().findViewById(R.id.d_menu_list);
        // The first tab, Home, starts out selected.
        assertTrue(bar.getChildAt(0).isSelected());
        // A menu key up sent to the dialog itself closes the bar, leaving no dialog shown.
        StartHost.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertNull(StartHost.dialog());

        // page_menu opens the same bar by a click, and child 1 of its list is the TV tab.
        home.findViewById(R.id.page_menu).performClick();
        ((ViewGroup) StartHost.dialog().findViewById(R.id.d_menu_list)).getChildAt(1).performClick();
        // Picking a tab closes the bar and starts the channel overview; peek reads that intent
        // without taking it off the queue.
        assertNull(StartHost.dialog());
        assertEquals(ChannelOverview.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheMessagesTabCountsUnreadMessagesAndMoreListsTheOtherLicensedTabs() throws Exception {
        // the poll that the fMessages licence keeps off, run directly
        IViewHandler.getInstance().loadMessages();
        home.findViewById(R.id.page_menu).performClick();
        assertTrue(StartHost.texts(home), StartHost.texts(home).endsWith("dialog: | Home | TV | More"));
        ((ViewGroup) StartHost.dialog().findViewById(R.id.d_menu_list)).getChildAt(2).performClick();

        // Child 2 of the bar is More, and waitFor returns its screen once it is up.
        MenuMore more = host.waitFor(MenuMore.class);
        // recordings and messages stay hidden: their licences are off
        assertEquals("MenuMore: Back | More | Menu | Guide | Films | Radio | Settings", StartHost.texts(more));
        ListView list = (ListView) more.findViewById(R.id.page_listview);
        // Rows start after the header texts Back, More and Menu, so row 0 is Guide and row 1 is
        // Films.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MatrixScreen films = host.waitFor(MatrixScreen.class);
        // The films matrix lists The Harbour after its title and its menu item.
        assertTrue(StartHost.texts(films), StartHost.texts(films).contains("Films | Menu | The Harbour"));
    }
}
