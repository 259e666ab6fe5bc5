/*
 * Moves focus to the tapped catalog item. Taps are ignored while the pane is in emergency mode or
 * showing a placeholder.
 */
package com.lormeno.twintv.application2;

import android.view.View;

final class PaneItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final HMultiPane pane;

	PaneItemClickListener(HMultiPane pane) {
		this.pane = pane;
	}

	public final void onItemClick(android.widget.AdapterView adapterview, View view, int position, long id) {
		if (!this.pane.emergencyMode && !this.pane.hasPlaceholder) {
			this.pane.focusItem(position);
		}
	}
}
