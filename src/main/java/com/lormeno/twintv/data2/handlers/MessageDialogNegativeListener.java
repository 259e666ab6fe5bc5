/*
 * Close-button handler for a message dialog: it records the message id in the handler's
 * cachedItems, removes the dialog and reloads messages one second later.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.data.core.AndroidUtilities;

import java.util.concurrent.TimeUnit;

final class MessageDialogNegativeListener implements DialogInterface.OnClickListener{
	final MessageDialogTask parent;
	
	MessageDialogNegativeListener(MessageDialogTask parent){
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		parent.handler.cachedItems.add(parent.message.getUniqueId());
		
		AndroidUtilities.removeDialog((AlertDialog)dialog);
		
		// This one-second delay is shorter than Read's three seconds.
		parent.handler.scheduler.schedule(parent.handler.loadMessagesTask, 1, TimeUnit.SECONDS); //try again in a second to look for new messages
	}
}
