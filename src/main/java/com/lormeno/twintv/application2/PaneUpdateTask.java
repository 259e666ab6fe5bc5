/*
 * Refreshes the pane's catalog list and updates the pane's placeholder and emergency flags from
 * the catalog's first child. PaneItemClickListener ignores taps while either flag is set. After
 * that, a posted step restores focus to an item within range and updates the title bar. Nothing
 * happens until the list has an adapter.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data2.model.UntitledGroup;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;

final class PaneUpdateTask implements Runnable {
	final HMultiPane pane;

	PaneUpdateTask(HMultiPane pane) {
		this.pane = pane;
	}

	public final void run() {
		if (this.pane.catalogView.getAdapter() != null) {
			((BaseListAdapter)this.pane.catalogView.getAdapter()).notifyDataSetChanged();
			// A single UntitledGroup child marks a placeholder. Its row is restyled only if the
			// list has already created a view for it.
			if (this.pane.catalog.loadChildren().size() == 1 && this.pane.catalog.loadChildren().get(0) instanceof UntitledGroup) {
				this.pane.hasPlaceholder = true;
				this.pane.emergencyMode = false;
				if (this.pane.catalogView.getChildAt(0) != null) {
					this.pane.styleItemView(this.pane.catalogView.getChildAt(0),
							(Entity) this.pane.catalog.loadChildren().get(0), 0);
				}
			} else {
				this.pane.hasPlaceholder = false;
				this.pane.emergencyMode = false;
				// Both flags are cleared first. Emergency mode is then set only when the first
				// child is a ScheduledItem with an emergency alert level.
				if (this.pane.catalog.loadChildren().size() > 0
						&& this.pane.catalog.loadChildren().get(0) instanceof ScheduledItem) {
					this.pane.emergencyMode = ((ScheduledItem)this.pane.catalog.loadChildren().get(0)).getLevel() ==
							AlertLevel.emergency;
				}
			}

			// Posted to the list's queue so it runs in a later pass than the data change. Focus is
			// clamped to the last index: for example, a focused position of 7 with 5 items becomes
			// 4. An empty adapter gives -1.
			this.pane.catalogView.post(new Runnable() {
					@Override
				public void run() {
					PaneUpdateTask.this.pane.focusItem(
							Math.min(PaneUpdateTask.this.pane.focusedPosition,
									PaneUpdateTask.this.pane.catalogView.getAdapter().getCount() - 1));
					PaneUpdateTask.this.pane.updateTitleBar();
				}
			});
		}
	}
}
