/*
 * Click handler for a channel row's catch-up button that opens a start-over dialog, built from the
 * row's context and navigation cursor, positioned at the clicked view.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;

import com.lormeno.twintv.ui.dialogs.StartOverDialog;

final class ChannelMenuClickListener implements View.OnClickListener {

	final EpgChannelView view;

	ChannelMenuClickListener(EpgChannelView epgChannelView) {
		this.view = epgChannelView;
	}

	@Override
	public void onClick(View v) {
		new StartOverDialog(view.getContext(), view.navigationCursor).showAt(v);
	}
}
