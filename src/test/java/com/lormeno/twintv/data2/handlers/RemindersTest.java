/*
 * Exercises reminders through the first reminder handler in HandlerRegistry, a DeviceHandler.
 * setUp gives that handler a single-thread scheduler and loads the stored reminders. Tests create
 * and delete reminders with Actions on event cursors, then check several results: the handler's
 * lookup by event, the "reminders" properties file in the files directory, the alarm set with
 * AlarmManager, the notification or popup shown when a reminder falls due, and the operator's
 * reminders list. soonOnTwo adds a programme that starts inside the reminder's lead time, so its
 * reminder pops up as soon as it is created.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.ColumnDetail;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Reminders are behind fReminders, which the module licence keeps off: DeviceHandler's reminder management is
 * started as initReminderMgmtInterface does behind that check, and the reminder Actions are run directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the row's texts measured as drawn
public class RemindersTest {

    /**
     * The start screen activity. It also supplies the Context for the alarm and notification
     * services and the directory where the reminders file is stored.
     */
    private Activity home;
    private DeviceHandler device;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        home = ScreenJobs.openStartScreen(MatrixScreen.class);
        // The cast expects the first registered reminder handler to be a DeviceHandler. Every test
        // works on that one handler.
        device = (DeviceHandler) HandlerRegistry.getInstance().getReminderHandlers()[0];
        // what initReminderMgmtInterface starts when fReminders is entitled
        device.scheduler = Executors.newSingleThreadScheduledExecutor();
        // Loads after the scheduler is set, so the reminders that loading arms have an executor to
        // run on.
        device.loadReminders();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void aReminderIsStoredArmedAndItsAlarmNotifiesThenItIsDeleted() throws Exception {
        // starts in one to two hours: after the reminder's minute of lead time, today or tomorrow
        NavigationCursor onEvent = ScreenJobs.onEvent("CH-ONE", "Late News");
        Event event = (Event) onEvent.getLeafNode();
        run(ActionType.CREATEREMINDER, onEvent);

        // The handler looks up the reminder by event. Its unique id keys the stored entries
        // checked below.
        Reminder reminder = device.getReminder(event);
        Properties stored = stored();
        // With one reminder, the list property is its id followed by "/%/".
        assertEquals(reminder.getUniqueId() + "/%/", stored.getProperty("remindercatalog.list"));
        // Each reminder is also stored under its own id, with the event URI as the value.
        assertEquals(reminder.getEventUri(), stored.getProperty("remindercatalog." + reminder.getUniqueId()));
        // Opens the reminders list through the operator's OpenReminders action.
        ColumnDetail listed = ScreenJobs.open(operatorAction("OpenReminders"), null, ColumnDetail.class);
        ScreenJobs.draw(listed);
        TextView title = (TextView) listed.findViewById(R.id.item_title);
        assertEquals("Late News", title.getText().toString());
        // the default width's column has no room for the day beside it
        assertTrue(title.getWidth() + " px", ScreenJobs.shownWhole(title));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set one minute before the start. getStartTime is in seconds, so a start at
        // 7200 s gives (7200 - 60) * 1000 = 7140000 ms.
        assertEquals((event.getStartTime() - 60) * 1000L, alarm.triggerAtTime);
        AndroidUtilities.deactivate(); // the app is in the background, as TwinTVBaseActivity.onPause leaves it
        // Fires the alarm's PendingIntent, as AlarmManager would at that time.
        alarm.operation.send();
        ScreenJobs.settle();
        // The reminder's notification is read back under id 123.
        Notification notification = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
        // The text ends with the programme title, then "@", then the channel name.
        assertTrue(String.valueOf(shadowOf(notification).getContentText()).endsWith("Late News @ Lormeno One"));

        run(ActionType.DELETEREMINDER, onEvent);
        // Deleting clears the handler's lookup, empties the stored list and cancels the alarm, and
        // the three checks that follow confirm each.
        assertNull(device.getReminder(event));
        assertEquals("", stored().getProperty("remindercatalog.list"));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aReminderThatIsDuePopsUpToWatchTheChannel() throws Exception {
        // The programme starts 30 s away, inside the 60 s lead time, so the reminder is due as
        // soon as it is made.
        run(ActionType.CREATEREMINDER, soonOnTwo());
        ScreenJobs.settle();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(popup).getMessage().toString().endsWith("Soon on Two @ Lormeno Two"));
        assertEquals("Watch", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", popup.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // recording is behind fNPVR, which the module licence keeps off
        assertEquals(View.GONE, popup.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        // Watch starts the Player and removes the reminder from the store.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenJobs.settle();
        assertEquals(Player.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", stored().getProperty("remindercatalog.list"));
    }

    @Test
    public void aReminderWhoseChannelLeftEveryListPopsUpWithNothingToWatch() throws Exception {
        NavigationCursor onEvent = soonOnTwo();
        // Every content provider for the channel catalogs is asked for its lists.
        ContentReference lists = new ContentReference("zw:channelcatalogs");
        for (ContentProvider provider : HandlerRegistry.getInstance().getContentInterfaces(lists)) {
            for (Object list : provider.getItems(lists)) {
                ((Catalog) list).loadChildren().remove(onEvent.getCurrentNode());
            }
        }
        run(ActionType.CREATEREMINDER, onEvent);
        ScreenJobs.settle();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(popup).getMessage().toString().endsWith("Soon on Two @ Lormeno Two"));
        // With the channel in no list there is nothing to tune to, so the Watch button is hidden.
        assertEquals(View.GONE, popup.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // Close still removes the reminder from the store.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ScreenJobs.settle();
        assertEquals("", stored().getProperty("remindercatalog.list"));
    }

    @Test
    public void aReminderIsDeletedFromTheRemindersList() throws Exception {
        NavigationCursor onEvent = ScreenJobs.onEvent("CH-ONE", "Late News");
        run(ActionType.CREATEREMINDER, onEvent);
        ColumnDetail listed = ScreenJobs.open(operatorAction("OpenReminders"), null, ColumnDetail.class);
        ScreenJobs.draw(listed);

        // the row's Delete reminder, which fReminders keeps from its options, run behind that check
        NavigationCursor row = ((AbstractMediaItemView) listed.findViewById(R.id.item_title).getParent()).navigationCursor;
        ScreenJobs.runOption(row, "Delete reminder");
        // Draws the list again, so its texts reflect the deletion.
        ScreenJobs.draw(listed);
        assertNull(device.getReminder((Event) onEvent.getLeafNode()));
        assertEquals("", stored().getProperty("remindercatalog.list"));
        assertFalse(ScreenJobs.texts(listed.findViewById(R.id.content)).contains("Late News"));
    }

    /** A programme on CH-TWO starting in half a minute, within the reminder's minute of lead time. */
    private static NavigationCursor soonOnTwo() {
        // Start is 30 s from now and end is 30 minutes from now, both taken from the current clock
        // at call time.
        Time start = new Time();
        start.set(System.currentTimeMillis() + 30000);
        Time end = new Time();
        end.set(System.currentTimeMillis() + 1800000);
        ((Channel) ScreenJobs.onEvent("CH-TWO", "Quiz Night").getCurrentNode()).loadChildren().add(new Event("EV-TWO-SOON", "Soon on Two", start, end));
        // Looks the event up again, so the cursor returned points at the added programme.
        return ScreenJobs.onEvent("CH-TWO", "Soon on Two");
    }

    /** An OK action of the operator's navigator screen. */
    private static Action operatorAction(String name) {
        // Walks every guide screen's parent items and returns the first action with that name. An
        // AssertionError naming it fails the test when none matches.
        for (ScreenInfo screen : UserSession.getInstance().getCustomer().getGuideItems()) {
            for (Action action : screen.getParentItems()) {
                if (name.equals(action.getName())) {
                    return action;
                }
            }
        }
        throw new AssertionError(name);
    }

    private void run(ActionType type, NavigationCursor context) {
        // Unlike the recordings helper, this one does not settle. Callers settle themselves where
        // the result is asynchronous.
        new Action(type.name(), null, type, false).execute(context, new Trigger(TriggerType.ui, "test"), null);
    }

    private Properties stored() throws Exception {
        Properties store = new Properties();
        // Reads the "reminders" file in the files directory as Properties. A missing file throws,
        // which fails the test.
        try (FileInputStream in = new FileInputStream(new File(home.getFilesDir(), "reminders"))) {
            store.load(in);
        }
        return store;
    }
}
