/*
 * Handles the reminder popup's Cancel button. It closes and unregisters the dialog, clears the
 * broadcast context and drops the reminder from the handler. It then reschedules the reminder
 * update for one second later.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.concurrent.TimeUnit;

final class ReminderCancelClickListener implements DialogInterface.OnClickListener {
    final ReminderDialogTask reminderTask;

    ReminderCancelClickListener(ReminderDialogTask rt) {
        reminderTask = rt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        AndroidUtilities.removeDialog((AlertDialog) dialog);
        reminderTask.handler.scheduler.schedule(TwinTVBroadcastReceiver.clearContextTask, 1, TimeUnit.MILLISECONDS);
        reminderTask.handler.remove(reminderTask.program);
        // Any pending update is cancelled first, without interrupting it, so only the new future
        // stays in reminderTimeoutFuture.
        if (reminderTask.handler.reminderTimeoutFuture != null)
            reminderTask.handler.reminderTimeoutFuture.cancel(false);
        reminderTask.handler.reminderTimeoutFuture = reminderTask.handler.scheduler.schedule(reminderTask.handler.updateRemindersTask, 1, TimeUnit.SECONDS);
        // Clearing uiCallback makes the still-scheduled ReminderTimerTask do nothing, so the
        // program is not opened after a cancel.
        reminderTask.handler.uiCallback = null;
    }
}
