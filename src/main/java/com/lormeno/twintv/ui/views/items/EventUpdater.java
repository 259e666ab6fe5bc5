/*
 * Posted work that refreshes an event view, printing rather than propagating any exception.
 */
package com.lormeno.twintv.ui.views.items;

final class EventUpdater implements Runnable {

	final EpgEventView view;

	EventUpdater(EpgEventView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			EpgEventView.refresh(view);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
