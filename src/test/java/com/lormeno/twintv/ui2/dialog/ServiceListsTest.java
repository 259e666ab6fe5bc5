/*
 * End-to-end tests of the channel-list popup over the guide screen: creating, renaming,
 * reordering, deleting and selecting lists. Results are checked against the properties file
 * "serviceLists" in the guide's files directory. That file keeps the active list id, the ordered
 * list ids (each followed by "/%/"), and a title and a channel-id string for each list. Each test
 * starts ScreenJobs, sets English labels and opens the guide. The helpers find rows by their shown
 * title, tap, drag and type names, and settle the harness after each step so views and the file
 * are current.
 */
package com.lormeno.twintv.ui2.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.EpgOverview;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.ServiceListManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Channel lists are behind fServiceLists, which the module licence keeps off: the popup is opened directly. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListsTest {

    private EpgOverview guide;
    private ServiceListPopup popup;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        UserSession.getInstance().getCustomer().setLanguage("eng"); // as chosen on the language screen
        guide = ScreenJobs.open(ScreenJobs.menuAction("Guide"), null, EpgOverview.class);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aListOfTheCheckedChannelsIsStoredAndTheGuideShowsIt() throws Exception {
        openPopup();
        tap(popup.findViewById(R.id.d_servicelist_button_bottom)); // New channel list
        name("Sport");
        // Two is ticked before One, and the stored channel ids below keep that order.
        check("Lormeno Two");
        check("Lormeno One");
        tap(popup.findViewById(R.id.d_servicelist_button_topright)); // Done
        // Done closes the popup; the channel list button opens it again on the lists, the new one among them
        assertFalse(popup.isShowing());
        // The popup is shown again, and row throws if "Sport" is not among the list rows.
        popup.showWithButton(TriggerType.ui, "Servicelistbutton");
        ScreenJobs.settle();
        row("Sport");

        Properties stored = stored();
        String id = stored.getProperty("favoritecatalog.active");
        // The new list is the only one, so the items string is its id with one trailing separator.
        assertEquals(id + "/%/", stored.getProperty("favoritecatalog.items"));
        assertEquals("Sport", stored.getProperty("favoritecatalog." + id + ".title"));
        assertEquals("CH-TWO/%/CH-ONE/%/", stored.getProperty("favoritecatalog." + id + ".items"));
        // The Guide action, with its items pointed at the current-list reference, opens the guide
        // on the active list. Its header shows that list's title and its root holds the list's
        // channels in stored order.
        Action onCurrentList = new Action(ScreenJobs.menuAction("Guide"));
        onCurrentList.setItems(new Catalog(new ContentReference("zw:channelcatalogs/$CURRENT_SERVICELIST$")));
        EpgOverview current = ScreenJobs.open(onCurrentList, null, EpgOverview.class);
        assertEquals("Sport", ((TextView) current.findViewById(R.id.page_servicelist)).getText().toString());
        assertEquals("[Lormeno Two, Lormeno One]", titles(current.getScreenState().getRootNode().loadChildren()));
    }

    @Test
    public void listsAreReorderedDeletedEditedAndSelected() throws Exception {
        // The channels come from the first content interface for zw:channels. The lists below are
        // built from its entries by index.
        List channels = HandlerRegistry.getInstance().getContentInterfaces(new ContentReference("zw:channels"))[0]
                .getItems(new ContentReference("zw:channels"));
        ServiceListManager manager = HandlerRegistry.getInstance().getServiceListHandlers()[0];
        String news = manager.createServiceList("News", new ArrayList(Arrays.asList(channels.get(0), channels.get(1), channels.get(3)))).getUniqueId();
        String music = manager.createServiceList("Music", new ArrayList(channels.subList(4, 5))).getUniqueId();
        openPopup();
        tap(popup.findViewById(R.id.d_servicelist_button_topright)); // Edit

        // Dropping Music onto News puts Music first, and the stored order changes at once.
        drag("Music", "News");
        assertEquals(music + "/%/" + news + "/%/", stored().getProperty("favoritecatalog.items"));
        // The remove box shows the row's delete control. Delete asks for confirmation, and only
        // the dialog's positive button removes the list, along with its title key.
        tap(row("Music").findViewById(R.id.listview_item_editable_remove));
        tap(row("Music").findViewById(R.id.listview_item_editable_delete));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(news + "/%/", stored().getProperty("favoritecatalog.items"));
        assertNull(stored().getProperty("favoritecatalog." + music + ".title"));

        // The arrow opens News for editing its name and channels.
        tap(row("News").findViewById(R.id.listview_item_editable_arrow));
        tap(popup.findViewById(R.id.d_servicelist_button_bottom)); // Edit name
        name("Headlines");
        // Unticking One leaves Two and Radio in the list. The drag then puts Radio first, which
        // gives the stored "CH-RADIO/%/CH-TWO/%/".
        check("Lormeno One");
        drag("Radio Lormeno", "Lormeno Two");
        tap(popup.findViewById(R.id.d_servicelist_button_topright)); // Done
        assertEquals("Headlines", stored().getProperty("favoritecatalog." + news + ".title"));
        assertEquals("CH-RADIO/%/CH-TWO/%/", stored().getProperty("favoritecatalog." + news + ".items"));

        tap(popup.findViewById(R.id.d_servicelist_button_topright)); // Done editing
        // Outside edit mode, a tap on a list's title makes it the active list and closes the
        // popup.
        tap(row("Headlines").findViewById(R.id.listview_item_editable_title));
        assertEquals(news, stored().getProperty("favoritecatalog.active"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void listsTickedForRemovalStayTickedWhileAnotherListIsDragged() throws Exception {
        List channels = HandlerRegistry.getInstance().getContentInterfaces(new ContentReference("zw:channels"))[0]
                .getItems(new ContentReference("zw:channels"));
        ServiceListManager manager = HandlerRegistry.getInstance().getServiceListHandlers()[0];
        String news = manager.createServiceList("News", new ArrayList(channels.subList(0, 1))).getUniqueId();
        String music = manager.createServiceList("Music", new ArrayList(channels.subList(1, 2))).getUniqueId();
        // Builds the expected tail of the stored order: the three ticked lists' ids, each followed
        // by the separator, in creation order.
        String ticked = "";
        for (String title : Arrays.asList("Film", "Kids", "Docs")) {
            ticked += manager.createServiceList(title, new ArrayList(channels.subList(2, 3))).getUniqueId() + "/%/";
        }
        openPopup();
        tap(popup.findViewById(R.id.d_servicelist_button_topright)); // Edit
        for (String title : Arrays.asList("Film", "Kids", "Docs")) {
            tap(row(title).findViewById(R.id.listview_item_editable_remove));
        }

        drag("News", "Music");
        // After the drag only the first two ids swap. The rows ticked for removal keep their
        // places and still show their delete control.
        assertEquals(music + "/%/" + news + "/%/" + ticked, stored().getProperty("favoritecatalog.items"));
        assertTrue(row("Docs").findViewById(R.id.listview_item_editable_delete).isShown());
    }

    /** Opens the popup as the guide's channel list button does. */
    private void openPopup() throws Exception {
        // Each call builds a fresh popup on the guide, so nothing shown carries over from an
        // earlier opening.
        popup = new ServiceListPopup(guide);
        popup.showWithButton(TriggerType.ui, "Servicelistbutton");
        ScreenJobs.settle();
    }

    private static String titles(List entities) {
        List<String> titles = new ArrayList<String>();
        for (Object entity : entities) {
            titles.add(((Entity) entity).getTitle());
        }
        return titles.toString();
    }

    private View row(String title) {
        // Only rows currently laid out as children are searched. A miss throws an AssertionError
        // that lists the texts on screen.
        ListView rows = (ListView) popup.findViewById(R.id.d_servicelist_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.listview_item_editable_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(title + " not in " + ScreenJobs.texts(rows));
    }

    /** Drags the row by its handle onto the other row, as a finger does. */
    private void drag(String title, String onto) throws Exception {
        ListView rows = (ListView) popup.findViewById(R.id.d_servicelist_list);
        View from = row(title);
        View to = row(onto);
        // The touch x is the left edge of the row's right-hand view switcher. The down is at the
        // source row's vertical centre, and the move and up are at the target row's centre.
        float x = from.findViewById(R.id.listview_item_editable_rightviewswitcher).getLeft();
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2f, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, to.getTop() + to.getHeight() / 2f, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to.getTop() + to.getHeight() / 2f, 0));
        ScreenJobs.settle();
    }

    /** Types the name into the name dialog and goes on. */
    private void name(String name) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name dialog's custom view holds the name field as its first child.
        EditText field = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        field.setText(name);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Ticks or unticks the channel's box. */
    private void check(String title) throws Exception {
        tap(row(title).findViewById(R.id.listview_item_editable_checkbox));
    }

    /**
     * Clicks, then settles the harness so that views and the stored file reflect the tap before
     * the next step.
     */
    private static void tap(View view) throws Exception {
        view.performClick();
        ScreenJobs.settle();
    }

    /**
     * Loads the file anew on each call, so each assertion sees what has been written by then. The
     * stream is closed by try-with-resources.
     */
    private Properties stored() throws Exception {
        Properties store = new Properties();
        try (FileInputStream in = new FileInputStream(new File(guide.getFilesDir(), "serviceLists"))) {
            store.load(in);
        }
        return store;
    }
}
