/*
 * Runnable that shows one scheduled message as a dialog on the given activity, provided the
 * activity is still alive. Otherwise, it reschedules the message load after two seconds. The
 * dialog is stored in the handler's screenState.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

import java.util.concurrent.TimeUnit;

final class MessageDialogTask implements Runnable{
	final IViewHandler handler;
	final Activity activity;
	final ScheduledItem message;
	
	MessageDialogTask(IViewHandler forHandler, Activity forActivity,  ScheduledItem forMessage){
		this.handler = forHandler;
		activity = forActivity;
		message = forMessage;
	}
	
	@Override
	public final void run() {
		// isDestroyed exists only from API 17, so older versions check isFinishing alone.
		if ((Build.VERSION.SDK_INT >= 17 && !activity.isFinishing() && !activity.isDestroyed()) || 
			(Build.VERSION.SDK_INT < 17 && !activity.isFinishing())){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message.getTitle());
			// Back and outside touches cannot dismiss the dialog, so one of the button listeners
			// always runs and schedules the next load.
			builder.setCancelable(false);

			builder.setPositiveButton(ApplicationSettings.getString(TextKey.genRead), new MessageDialogPositiveListener(this));
			
			// This relies on enum declaration order: levels declared before emergency get a Close
			// button, while emergency messages offer only Read.
			if (message.getLevel().ordinal() < AlertLevel.emergency.ordinal()){
				builder.setNegativeButton(ApplicationSettings.getString(TextKey.genClose), new MessageDialogNegativeListener(this));
			}
			
			handler.screenState = new MessageDialog(builder.create());
			handler.screenState.markCancelled();
			
			handler.screenState.showDialog(true);
		}
		else{
			handler.scheduler.schedule(handler.loadMessagesTask, 2, TimeUnit.SECONDS); //try again in two seconds
		}
	}
	
}
