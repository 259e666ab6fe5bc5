/*
 * Drives the messages feature end to end under Robolectric, after logging in through the
 * IViewHandler singleton. Each test runs the handler's poll tasks by hand, then opens the list
 * screen, a message detail or the emergency popup and checks what they show against the requests
 * and data of ScreenJobs.server. setUp must run first: it starts ScreenJobs, sets the customer
 * language, logs in and opens the MatrixScreen that later navigation starts from. tearDown stops
 * ScreenJobs so the next test starts fresh. onTheMenu and withText walk view trees to read the
 * unread count from the menu's More page.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.application2.HMultiPaneDetail;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.TypefaceManager;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.StartHost;

/**
 * Messages are behind fMessages, which the module licence keeps off: the polling task that
 * InitMessageMgmtInterface schedules behind that check is run directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The shared handler; its messagesInitTask and loadMessagesTask fields are the poll tasks the
     * tests run directly instead of waiting for their schedule.
     */
    private IViewHandler handler;
    /**
     * The start screen opened in setUp; activities started by menu actions or by the emergency
     * popup are followed or read from its shadow.
     */
    private MatrixScreen home;

    @Before
    public void setUp() throws Exception {
        // Started before the session, the login and the start screen are touched, since all of
        // them run against its server; tearDown pairs it with stop().
        ScreenJobs.start();
        UserSession.getInstance().getCustomer().setLanguage("eng"); // as chosen on the language screen
        handler = IViewHandler.getInstance();
        handler.login("anna", "tv4anna");
        home = ScreenJobs.openStartScreen(MatrixScreen.class);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void polledMessagesAreListedAndCountedUnreadOnTheMenu() throws Exception {
        // The first poll; the asserted request path shows that it reached the server for the
        // message list.
        handler.messagesInitTask.run();
        assertTrue(ScreenJobs.server.requests.contains("/messages/1/messages/MSG-WORKS.xml"));

        // Opening the Messages menu action yields the HMultiPane list, and both polled titles must
        // appear among its content texts.
        HMultiPane messages = ScreenJobs.open(ScreenJobs.menuAction("Messages"), null, HMultiPane.class);
        String shown = ScreenJobs.texts(messages.findViewById(R.id.content)).toString();
        assertTrue(shown, shown.contains("Welcome to TwinTV") && shown.contains("Maintenance tonight"));
        // Two messages polled and none opened, so the menu row reads its label followed by an
        // unread count of 2.
        assertEquals("[Messages, 2]", onTheMenu(messages));
    }

    @Test
    public void aMessageOpenedIsReadOnTheListAndTheMenu() throws Exception {
        handler.messagesInitTask.run();
        HMultiPane messages = ScreenJobs.open(ScreenJobs.menuAction("Messages"), null, HMultiPane.class);
        // The list is the first child of the content container, and row 0 is the first message.
        ListView list = (ListView) ((ViewGroup) messages.findViewById(R.id.content)).getChildAt(0);
        TextView title = list.getChildAt(0).findViewById(R.id.item_title);
        Paint bold = new Paint(); // unread titles are in the app's bold face
        // Putting the app's bold face on a throwaway Paint gives a Typeface object that the
        // title's can be compared with by identity through assertSame.
        TypefaceManager.setPaintTypeface(bold, Typeface.BOLD);
        assertSame(bold.getTypeface(), title.getTypeface());

        // Clicking row 0 opens its detail; the same title view then no longer has the bold face,
        // which shows the row was redrawn as read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        HMultiPaneDetail detail = ScreenJobs.follow(messages, HMultiPaneDetail.class);
        // Drawn before its texts are read, so the detail's views hold the message body.
        ScreenJobs.draw(detail);
        assertTrue(ScreenJobs.texts(detail.getWindow().getDecorView()).contains("Recordings cannot be planned between 2 and 4 o'clock."));
        assertNotSame(bold.getTypeface(), title.getTypeface());
        handler.loadMessagesTask.run(); // the next poll keeps it read
        // With one of the two messages read, the count drops from 2 to 1 and stays there after the
        // poll above.
        assertEquals("[Messages, 1]", onTheMenu(messages));
    }

    @Test
    public void deletableMessagesAreDeletedFromTheirDetailTheLastOfTheListToo() throws Exception {
        // Marks the first message deletable in the server data before the poll, so its detail
        // offers Delete message as its only option.
        ScreenJobs.server.setData("message.MSG-WORKS.deletable", "true");
        handler.messagesInitTask.run();
        // Executed rather than opened with ScreenJobs.open, so the started Intent can be handed to
        // a StartHost that then follows the activity starts as a stack.
        ScreenJobs.menuAction("Messages").execute(null, new Trigger(TriggerType.ui, "test"), null);
        Intent open = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clearNextStartedActivities(); // the host opens what starts from here on
        StartHost host = new StartHost();
        HMultiPane messages = (HMultiPane) host.launch(open);
        // Lets the list load its rows before row 0 is clicked.
        ScreenJobs.settle();
        ListView list = (ListView) ((ViewGroup) messages.findViewById(R.id.content)).getChildAt(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        HMultiPaneDetail detail = host.waitFor(HMultiPaneDetail.class);
        // the messages screen's options, which the licence check filters: what acts on a message alone
        assertEquals(Arrays.asList("Delete message"), detail.getScreenState().getSection().getSelectedItems().stream()
                .map(PopupButton::getTitle).collect(Collectors.toList()));
        // Steps the detail to the next message; until waits for its title and fails with the given
        // description if it never appears.
        detail.findViewById(R.id.catalog_next).performClick();
        host.until(() -> StartHost.texts(detail).contains("Welcome to TwinTV"), "the second message in the detail");
        // the detail's Delete message, which fMessages keeps from its buttons, run behind that check
        ScreenJobs.runOption(detail.getScreenState(), "Delete message");
        // the one shown goes, the same detail shows the other (its launch mode reuses the instance on top)
        host.until(() -> StartHost.texts(detail).contains("Maintenance tonight"), "the other message in the detail");
        assertFalse(StartHost.texts(detail).contains("Welcome to TwinTV"));
        // assertSame shows that no new detail was pushed: the host's top activity is still the
        // same instance.
        assertSame(detail, host.top());
        detail.findViewById(R.id.page_back).performClick();
        host.until(() -> host.top() == messages, "the list after Back");
        // Back returns to the same list, which now holds only the message that was not deleted.
        assertEquals(1, list.getCount());
        assertTrue(ScreenJobs.texts(list).contains("Maintenance tonight"));
        // the last one: its detail closes
        list.performItemClick(list.getChildAt(0), 0, 0);
        ScreenJobs.runOption(host.waitFor(HMultiPaneDetail.class).getScreenState(), "Delete message");
        host.until(() -> host.top() == messages, "the list");
        assertEquals(0, list.getCount());
        // A poll after both deletions must not bring them back; settle lets any list refresh
        // finish before the count is read again.
        handler.loadMessagesTask.run(); // the next poll keeps them deleted
        ScreenJobs.settle();
        assertEquals(0, list.getCount());
    }

    /** The Messages row of the menu's More page, with its unread count. */
    private static String onTheMenu(HMultiPane messages) throws Exception {
        // Opens the menu dialog from the list screen, then clicks the parent of the More label,
        // the row that holds it, to reach the MenuMore screen.
        messages.findViewById(R.id.page_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ScreenJobs.settle();
        View more = withText(menu.getWindow().getDecorView(), "More");
        ((View) more.getParent()).performClick();
        MenuMore menuMore = ScreenJobs.follow(messages, MenuMore.class);
        ListView rows = menuMore.findViewById(R.id.page_listview);
        // Reads all texts of the row holding the Messages label, giving for example [Messages, 2]
        // when two messages are unread.
        return ScreenJobs.texts((View) withText(rows, "Messages").getParent()).toString();
    }

    @Test
    public void anEmergencyMessageCanOnlyBeReadAndOpensInTheMessagesPane() throws Exception {
        // Adds an emergency-priority message to the server data with its own validity,
        // modification time and English title, so the poll raises it as a popup.
        ScreenJobs.server.setData("message.MSG-STORM.validFrom", "-5");
        ScreenJobs.server.setData("message.MSG-STORM.validUntil", "60");
        ScreenJobs.server.setData("message.MSG-STORM.lastModified", "-5");
        ScreenJobs.server.setData("message.MSG-STORM.titleENG", "Storm warning");
        ScreenJobs.server.setData("message.MSG-STORM.priority", "emergency");
        handler.messagesInitTask.run();
        handler.loadMessagesTask.run(); // the popup that the poll schedules five seconds later

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storm warning", shadowOf(popup).getMessage().toString());
        // Only the positive button is left: the negative one is hidden and the dialog cannot be
        // cancelled, so the popup can only be acknowledged.
        assertEquals(View.GONE, popup.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(popup).isCancelable());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenJobs.settle();

        // Acknowledging opens the messages pane from the start screen, showing the emergency
        // message and no Back button.
        HMultiPane pane = ScreenJobs.follow(home, HMultiPane.class);
        assertTrue(ScreenJobs.texts(pane.findViewById(R.id.content)).contains("Storm warning"));
        assertEquals(View.GONE, pane.findViewById(R.id.page_back).getVisibility());
    }

    /** The text view under root that shows this text. */
    private static View withText(View root, String text) {
        // Depth-first search: the root itself when it is a TextView whose text equals the given
        // one exactly, otherwise the first match among its children in order, or null when none
        // matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The loop condition also covers views that are not groups, so a leaf that does not match
        // falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
