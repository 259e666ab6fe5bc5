/*
 * Handles the keyboard's search action for SearchDialog: a query of at least 3 characters records
 * a KEYCODE_SEARCH trigger and starts SearchDialog.performSearch.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

/**
 * Triggers a search when searchKey pressed.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final SearchDialog dialog;

	SearchEditorActionListener(SearchDialog search) {
		dialog = search;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		boolean handled = false;

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			// The length is read from the view passed in, while the query text is read from the
			// dialog's searchBox.
			if (v.getText().length() >= 3) {

				String searchQuery = null;
				if (dialog.searchBox.getText() != null) {
					searchQuery = dialog.searchBox.getText().toString();
				}

				dialog.setLastAction(new Trigger(TriggerType.key, "KEYCODE_SEARCH"));
				dialog.performSearch(searchQuery);
			}

			// Every search action counts as handled, including a query under 3 characters that
			// starts no search; other action ids return false.
			handled = true;
		}

		return handled;
	}
}
