/*
 * Read-button handler for a message dialog. It does the same bookkeeping as Close but reloads
 * messages after three seconds. It then searches the customer's guide pages for the main screen
 * (page type THMultiPane) and for a navigator button whose action catalog has the id zw:messages.
 * If that catalog is found, it opens this message inside it through a NavigationCursor; otherwise
 * it logs an error.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

import java.util.List;
import java.util.concurrent.TimeUnit;

final class MessageDialogPositiveListener implements DialogInterface.OnClickListener{
	final MessageDialogTask parent;
	
	MessageDialogPositiveListener(MessageDialogTask parent){
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		parent.handler.cachedItems.add(parent.message.getUniqueId());
		
		AndroidUtilities.removeDialog((AlertDialog)dialog);
		
		parent.handler.scheduler.schedule(parent.handler.loadMessagesTask, 3, TimeUnit.SECONDS); //try again in three seconds to look for new messages
		Catalog messages = null;
		ScreenInfo mainScreen = null;
		List<ScreenInfo> pages = UserSession.getInstance().getCustomer().getGuideItems();
		// The scan stops once both values are non-null, and until then a later matching page
		// replaces an earlier one.
		for(int iPage = 0; iPage < pages.size() && (mainScreen == null || messages == null); iPage++){
			if (pages.get(iPage).getPageType().equals("THMultiPane")){
				mainScreen = pages.get(iPage);
			}
			
			if (pages.get(iPage).getPageType().equals("TNavigatorScrn")){//check the items
				List<PopupButton> buttons = pages.get(iPage).getChildItems();
				// The inner loop does not break, so the last matching button on a page wins.
				for (int iButton = 0; iButton < buttons.size(); iButton++){
					if (buttons.get(iButton).getAction() != null && buttons.get(iButton).getAction().getItems2() != null && "zw:messages".equals(buttons.get(iButton).getAction().getItems2().getId())){
						messages = buttons.get(iButton).getAction().getItems2();
					}
				}
			}
		}
		
		if (messages != null){
			Action messageAction = new Action("OpenMessage", null, ActionType.OPENITEM, true);
			NavigationCursor cursor = new NavigationCursor(mainScreen, messages);
			messageAction.setScreen(cursor.getSection());
			// The cursor descends to this message's position among the catalog's loaded children;
			// indexOf uses equals and gives -1 when the message is not among them.
			cursor.push(messages.loadChildren().indexOf(parent.message));
			// The dirty flag comes from the cursor after the push, so the action sees whether
			// pushing changed the navigation state.
			messageAction.executeAnimated(cursor, new Trigger(TriggerType.ui, "PlayBackBar"), null, cursor.isDirty());
		}
		else{
			Log.e("TWINTV", "IViewHandler.message_showMessageDialog couldn't find the correct actioncatalog. Not opening screen");
		}
	}
}
