/*
 * Posted work that makes an event's info text scrollable, multi-line and given a vertical scroll
 * bar only when its measured text is taller than the view; otherwise scrolling is removed.
 */
package com.lormeno.twintv.ui.views.items;

import android.text.method.ScrollingMovementMethod;

final class ScrollingEnabler implements Runnable {

	final EpgEventView view;

	ScrollingEnabler(EpgEventView epgEpisodeView) {
		this.view = epgEpisodeView;
	}

	@Override
	public void run() {
		if (EpgEventView.measureTextHeight(view.infoView) > view.infoView
				.getHeight()) {
			view.infoView
					.setMovementMethod(ScrollingMovementMethod
							.getInstance());
			view.infoView.setVerticalScrollBarEnabled(true);
			view.infoView.setSingleLine(false);
		} else
			view.infoView.setMovementMethod(null);
	}
}
