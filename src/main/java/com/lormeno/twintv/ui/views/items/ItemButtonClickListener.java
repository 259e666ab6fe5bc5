/*
 * Runs a popup button's action on click: it first stores a UI trigger carrying the button's alias
 * in AbstractMediaItemView's static trigger, then executes the action with the owning view's
 * navigation cursor, that trigger and the clicked view.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;

import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

final class ItemButtonClickListener implements View.OnClickListener {

	final ItemButtonsTask buttonsTask;
	final PopupButton item;

	ItemButtonClickListener(ItemButtonsTask buttonsTask, PopupButton item) {
		this.buttonsTask = buttonsTask;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		// The trigger must be set first because execute receives it back from the static field.
		AbstractMediaItemView.setTrigger(new Trigger(TriggerType.ui, item
				.getAlias()));
		item.getAction().execute(buttonsTask.view.navigationCursor,
				AbstractMediaItemView.trigger, view);
	}
}
