/*
 * Long-click handler for popup buttons that always returns false, so the long press is reported as
 * not consumed.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;

final class ItemButtonLongClickListener implements View.OnLongClickListener {

	final ItemButtonsTask buttonsTask;

	ItemButtonLongClickListener(ItemButtonsTask buttonsTask) {
		this.buttonsTask = buttonsTask;
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}
}
