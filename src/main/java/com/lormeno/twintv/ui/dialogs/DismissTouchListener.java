/*
 * Dismisses the owning SearchDialog on any touch of the view it is attached to, after recording a
 * key trigger named KEYCODE_TOUCH as the dialog's last action.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

/**
 * Every time the user touches the popup container dismiss the dialog.
 */
final class DismissTouchListener implements View.OnTouchListener {

	final SearchDialog dialog;

	DismissTouchListener(SearchDialog search) {
		dialog = search;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		dialog.setLastAction(new Trigger(TriggerType.key, "KEYCODE_TOUCH"));
		dialog.dismiss();
		// Returning false leaves the touch unconsumed, so the view's own touch handling still runs
		// after the dismiss.
		return false;
	}

}
