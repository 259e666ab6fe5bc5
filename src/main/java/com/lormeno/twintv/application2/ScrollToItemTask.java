/*
 * Restyles the row showing a given scheduled item, using the item's index in the catalog as the
 * list child index.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.ScheduledItem;

final class ScrollToItemTask implements Runnable {
	final ScheduledItem item;

	final HMultiPane pane;

	ScrollToItemTask(HMultiPane pane, ScheduledItem item) {
		this.pane = pane;
		this.item = item;
	}

	@Override
	public final void run() {
		if (this.pane.catalogView != null) {
			// indexOf returns -1 for an item not in the catalog, and getChildAt returns null for
			// an out-of-range index, so nothing is styled.
			int index = this.pane.catalog.loadChildren().indexOf(this.item);
			if (this.pane.catalogView.getChildAt(index) != null) {
				this.pane.styleItemView(this.pane.catalogView.getChildAt(index), this.item, index);
			}
		}
	}
}
