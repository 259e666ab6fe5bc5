/*
 * Handles the popup's Record button. It closes the dialog, clears the context and drops the
 * reminder, as Cancel and Watch do. It then runs a CREATERECORDING action on a cursor aimed at the
 * reminder's own program rather than at its channel, and reschedules the reminder update after one
 * second.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.concurrent.TimeUnit;

final class ReminderRecordClickListener implements DialogInterface.OnClickListener {
    final ReminderDialogTask reminderTask;

    ReminderRecordClickListener(ReminderDialogTask rt) {
        reminderTask = rt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        AndroidUtilities.removeDialog((AlertDialog) dialog);
        reminderTask.handler.scheduler.schedule(TwinTVBroadcastReceiver.clearContextTask, 1, TimeUnit.MILLISECONDS);
        reminderTask.handler.remove(reminderTask.program);
        final Action event = new Action("RecordEvent", null, ActionType.CREATERECORDING, true);
        // Wrapping the channel in a Catalog lets the cursor address the channel's programs, and
        // the cursor is built with no screen.
        Catalog epgItem = new Catalog(reminderTask.program.getProgram().getChannel());
        final NavigationCursor playbackItem = new NavigationCursor(null, epgItem);
        // The pushed index is the program's position among the channel's loaded children; if the
        // program is not there, indexOf returns -1 and that value is pushed as is.
        playbackItem.push(reminderTask.program.getProgram().getChannel().loadChildren().indexOf(reminderTask.program.getProgram()));
        event.executeAnimated(playbackItem, new Trigger(TriggerType.ui, "PlayBackBar"), null, playbackItem.isDirty());
        // Any pending update is cancelled without interrupting it before the new one is stored.
        if (reminderTask.handler.reminderTimeoutFuture != null)
            reminderTask.handler.reminderTimeoutFuture.cancel(false);
        reminderTask.handler.reminderTimeoutFuture = reminderTask.handler.scheduler.schedule(reminderTask.handler.updateRemindersTask, 1, TimeUnit.SECONDS);
        // Clearing uiCallback stops the pending auto-open timer from acting on this popup.
        reminderTask.handler.uiCallback = null;
    }
}
