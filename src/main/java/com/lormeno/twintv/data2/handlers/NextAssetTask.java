/*
 * Clears any dialog held in screenState, then shows at most one message per run. Without an
 * emergency message, it shows the first unpinned message that is active now; otherwise it shows
 * only the emergency message. Ids already in cachedItems are skipped.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data.core.AndroidUtilities;

import java.util.ArrayList;

final class NextAssetTask implements Runnable {
	final IViewHandler handler;

	NextAssetTask(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		// Created lazily so the contains checks below never see null.
		if(this.handler.cachedItems == null) {
			this.handler.cachedItems = new ArrayList();
		}

		if(this.handler.screenState != null) {
			// A dialog with no window is forgotten rather than dismissed, and a failing dismiss is
			// ignored so removal still runs.
			if(this.handler.screenState.getDialog().getWindow() == null) {
				this.handler.screenState = null;
			}

			if(this.handler.screenState != null && this.handler.screenState.getDialog().isShowing()) {
				try {
					this.handler.screenState.getDialog().dismiss();
				} catch (Exception e) {
					;
				}
			}

			if(this.handler.screenState != null) {
				AndroidUtilities.removeDialog(this.handler.screenState.getDialog());
			}
		}

		if(this.handler.emergencyMessage == null) {
			// show the first unpinned message that is currently active and not yet shown
			for(int i = 0; i < this.handler.messages.size(); ++i) {
				ScheduledItem item = (ScheduledItem)this.handler.messages.get(i);
				long now = System.currentTimeMillis();
				boolean active;
				// The window is half-open, so a message whose end equals now counts as inactive.
				if(now >= item.getStart() && now < item.getEnd()) {
					active = true;
				} else {
					active = false;
				}

				if(!item.isPinned()) {
					if(active && !this.handler.cachedItems.contains(item.getUniqueId())) {
						IViewHandler.showMessage(this.handler, item);
						break;
					}
				}
			}

		} else {
			if(!this.handler.cachedItems.contains(this.handler.emergencyMessage.getUniqueId())) {
				long now = System.currentTimeMillis();
				if(now >= this.handler.emergencyMessage.getStart() && now < this.handler.emergencyMessage.getEnd()) {
					IViewHandler.showMessage(this.handler, this.handler.emergencyMessage);
				}
			}

		}
	}
}
