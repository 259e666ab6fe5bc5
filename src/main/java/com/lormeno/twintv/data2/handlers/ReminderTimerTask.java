/*
 * Timer task that opens the reminded program when its popup goes unanswered. If uiCallback is
 * still set, it dismisses and unregisters the dialog, cancels the timer, runs the OpenPlayer
 * action and drops the reminder.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

import java.util.TimerTask;

final class ReminderTimerTask extends TimerTask {
    final ReminderDialogTask reminderTask;
    final Action event;
    final NavigationCursor playbackItem;

    ReminderTimerTask(ReminderDialogTask rt, Action event, NavigationCursor playbackItem) {
        this.reminderTask = rt;
        this.event = event;
        this.playbackItem = playbackItem;
    }

    @Override
    public final void run() {
        // Every button listener sets uiCallback to null, so a popup that was already answered is
        // left alone.
        if (this.reminderTask.handler.uiCallback != null) {
            this.reminderTask.handler.uiCallback.cancelDialog();
            AndroidUtilities.removeDialog(this.reminderTask.handler.uiCallback.getDialog());
            // java.util.Timer runs this task on its own thread; cancelling here ends that thread,
            // and ReminderDialogTask creates a fresh Timer for the next popup.
            this.reminderTask.handler.timer.cancel();
            this.event.executeAnimated(playbackItem, new Trigger(TriggerType.ui, "PlayBackBar"), null, playbackItem.isDirty());
            this.reminderTask.handler.remove(this.reminderTask.program);
        }
    }
}
