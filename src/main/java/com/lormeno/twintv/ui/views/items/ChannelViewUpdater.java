/*
 * Posted work that syncs a channel row's catch-up flag with its bound channel and then refreshes
 * the title and action; any exception is printed instead of thrown.
 */
package com.lormeno.twintv.ui.views.items;

import com.lormeno.twintv.data.entities.Channel;

final class ChannelViewUpdater implements Runnable {

	final EpgChannelView view;

	ChannelViewUpdater(EpgChannelView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
            final boolean catchupEnabled = ((Channel) view.getItem()).isCatchupAvailable() || ((Channel) view.getItem()).isRestartAvailable();
			// Drawable state is refreshed only when the flag changes, because
			// onCreateDrawableState reads it to add the catch-up state.
			if (view.catchupAvailable != catchupEnabled) {
				view.catchupAvailable = catchupEnabled;
				view.refreshDrawableState();
				view.invalidate();
			}
			view.updateTitle();
			view.updateAction();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
