/*
 * Builds and shows the popup for one due Reminder. It finds the playback screen and a channel
 * catalog holding the reminder's channel, then builds an OpenPlayer action and a navigation cursor
 * pointing at that channel. The dialog's Watch, Cancel and Record buttons go to the three click
 * listeners, which share the handler's uiCallback, timer, scheduler and reminderTimeoutFuture. A
 * Timer then runs ReminderTimerTask, which opens the program only if uiCallback is still set when
 * it fires. While the activity is finishing, no popup is shown and the reminder update is retried
 * instead.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.app.AlertDialog;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

final class ReminderDialogTask implements Runnable {
    final Reminder program;
    final DeviceHandler handler;

    ReminderDialogTask(DeviceHandler handler, Reminder reminder) {
        this.handler = handler;
        this.program = reminder;
    }

    @Override
    public final void run() {
        Activity mainActivity = AndroidUtilities.getActivity();
        // A finishing activity cannot host the dialog, so the reminder update is scheduled again
        // in two seconds.
        if (mainActivity.isFinishing()) {
            this.handler.reminderTimeoutFuture = handler.scheduler.schedule(handler.updateRemindersTask, 2, TimeUnit.SECONDS);
        } else {
            // A popup left over from an earlier reminder is dismissed and its auto-open timer
            // cancelled before the new one replaces it.
            if (this.handler.uiCallback != null) {
                this.handler.uiCallback.cancelDialog();
                this.handler.timer.cancel();
                AndroidUtilities.removeDialog(this.handler.uiCallback.getDialog());
            }
            final Action event;
            ScreenInfo playbackScreen = null;
            List<ScreenInfo> screens = UserSession.getInstance().getCustomer().getGuideItems();
            // If several screens have page type "TPlaybackScrn" the last one wins. If none does,
            // playbackScreen stays null.
            for (int i = 0; i < screens.size(); i++) {
                if (screens.get(i).getPageType().equals("TPlaybackScrn")) playbackScreen = screens.get(i);
            }
            // Only the first service list handler is asked for the active service list id.
            String selectedServiceList = HandlerRegistry.getInstance().getServiceListHandlers()[0].getActiveServiceList();
            // Set once the active service list's catalog has been seen, even if it lacks the
            // channel, so the provider loop can stop once a fallback is also known.
            boolean isEpg = false;
            ContentReference ref2 = new ContentReference("zw:channelcatalogs");
            Catalog epg = null;
            Catalog epgsl = null;
            // Prefer the active service list's catalog holding the channel; otherwise fall back to the first other catalog holding it
            for (ContentProvider provider : HandlerRegistry.getInstance().getContentInterfaces(ref2)) {
                List<Entity> catalogs = provider.getItems(ref2);
                for (Entity catalog : catalogs) {
                    if (catalog.getUniqueId().equals(selectedServiceList)) {
                        isEpg = true;
                        if (((Catalog) catalog).loadChildren().contains(this.program.getProgram().getChannel())) {
                            epg = (Catalog) catalog;
                            // This break leaves only the catalog loop; the check after it ends the
                            // provider loop.
                            break;
                        }
                    } else if (epgsl == null && ((Catalog) catalog).loadChildren().contains(this.program.getProgram().getChannel()))
                        epgsl = (Catalog) catalog;
                }
                if (epg != null) {
                    break;
                } else {
                    // When the active list has been seen and a fallback is known, the remaining
                    // providers are skipped; otherwise the search continues.
                    if (isEpg && epgsl != null) {
                        break;
                    }
                }
            }
            final NavigationCursor playbackItem;
            // The same action and cursor serve both the Watch button and the auto-open timer.
            event = new Action("OpenPlayer", null, ActionType.OPENITEM, true);
            // When no catalog holds the channel any more, there is nothing to watch: the popup
            // then offers no Watch button and opens nothing by itself.
            if (epg != null) {
                playbackItem = new NavigationCursor(playbackScreen, epg);
            } else {
                playbackItem = new NavigationCursor(playbackScreen, epgsl);
            }
            event.setScreen(playbackItem.getSection());
            if (epg != null) {
                // The pushed index is the channel's position in the chosen catalog, so the cursor
                // lands on that channel.
                playbackItem.push(epg.loadChildren().indexOf(this.program.getProgram().getChannel()));
            } else if (epgsl != null) {
                playbackItem.push(epgsl.loadChildren().indexOf(this.program.getProgram().getChannel()));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            // The message reads like "20:15 - 21:00 Title @ Channel", with times in %H:%M form.
            builder.setMessage((this.program.getProgram().getStartDate().format("%H:%M") + " - " + this.program.getProgram().getEndDate().format("%H:%M") + " " + this.program.getProgram().getTitle() + " @ " + this.program.getProgram().getChannel().getTitle()));
            // With cancelable set to false, the popup closes only through a button, the auto-open
            // timer or a newer reminder's popup.
            builder.setCancelable(false);

            if (epg != null || epgsl != null)
                builder.setPositiveButton(Application.getString(TextKey.popupReminderView), new ReminderPlayClickListener(this, event, playbackItem));
            builder.setNegativeButton(Application.getString(TextKey.popupReminderCancel), new ReminderCancelClickListener(this));
            // Record is offered only when the first licensing handler reports the nPVR feature as
            // entitled and the channel is recordable.
            if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fNPVR) == EntitlementResult.ok && this.program.getProgram().getChannel().isRecordable())
                builder.setNeutralButton(Application.getString(TextKey.popupReminderRecord), new ReminderRecordClickListener(this));

            // uiCallback holds the open popup; the listeners clear it and ReminderTimerTask checks
            // it to learn whether the popup is still unanswered.
            this.handler.uiCallback = new MessageDialog(builder.create());
            this.handler.uiCallback.setDialogTitle(Application.getString(TextKey.popupReminderTitle));
            this.handler.uiCallback.setDialogIcon();
            this.handler.uiCallback.markCancelled();
            this.handler.uiCallback.showDialog(true);
            // The earlier timer is cancelled and replaced because a cancelled java.util.Timer
            // cannot schedule new tasks.
            if (this.handler.timer != null)
                this.handler.timer.cancel();
            // Times are seconds on the currentTimeMillis clock. With start 1000, trail 300 and end
            // 1200, it fires at 1,205,000 ms. If that moment has already passed, the delay is
            // clamped to zero and the program opens at once.
            this.handler.timer = new Timer();
            // Auto-open the program 5 seconds after the earlier of start plus trail time and the program end
            if (epg != null || epgsl != null)
                this.handler.timer.schedule(new ReminderTimerTask(this, event, playbackItem), Math.max(0L, (Math.min(this.program.getProgram().getStartTime() + this.program.getTrailTime(), this.program.getProgram().getEndTime()) + 5) * 1000L - System.currentTimeMillis()));
        }
    }
}
