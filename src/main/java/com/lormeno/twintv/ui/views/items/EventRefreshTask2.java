package com.lormeno.twintv.ui.views.items;

final class EventRefreshTask2 implements Runnable {

	final EpgEventView view;

	EventRefreshTask2(EpgEventView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Invalidates first, then refreshes the title and buttons, then the icons.
		view.invalidate();
		EpgEventView.refresh(view);
		EpgEventView.updateIcons(view);
	}
}
