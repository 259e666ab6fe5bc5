/*
 * Handles the popup's Watch button. It closes and unregisters the dialog, clears the broadcast
 * context and drops the reminder. It then runs the prepared OpenPlayer action on the cursor with a
 * UI trigger and reschedules the reminder update.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.concurrent.TimeUnit;

final class ReminderPlayClickListener implements DialogInterface.OnClickListener {

    final ReminderDialogTask reminderTask;
    final Action event;
    final NavigationCursor playbackItem;

    ReminderPlayClickListener(ReminderDialogTask reminder, Action event, NavigationCursor playbackItem) {
        reminderTask = reminder;
        this.event = event;
        this.playbackItem = playbackItem;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        AndroidUtilities.removeDialog((AlertDialog) dialog);
        reminderTask.handler.scheduler.schedule(TwinTVBroadcastReceiver.clearContextTask, 1, TimeUnit.MILLISECONDS);
        reminderTask.handler.remove(reminderTask.program);
        this.event.executeAnimated(playbackItem, new Trigger(TriggerType.ui, "PlayBackBar"), null, playbackItem.isDirty());
        if (reminderTask.handler.reminderTimeoutFuture != null)
            reminderTask.handler.reminderTimeoutFuture.cancel(false);
        // Here the update waits five seconds, while Cancel and Record reschedule it after one
        // second; any pending update is cancelled first so only one stays stored.
        reminderTask.handler.reminderTimeoutFuture = reminderTask.handler.scheduler.schedule(reminderTask.handler.updateRemindersTask, 5, TimeUnit.SECONDS);
        // Clearing uiCallback turns the pending ReminderTimerTask into a no-op, so the program is
        // not opened a second time.
        reminderTask.handler.uiCallback = null;
    }
}
