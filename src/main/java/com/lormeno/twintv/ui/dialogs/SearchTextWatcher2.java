package com.lormeno.twintv.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listens for changes in the search field, and then updates the search results accordingly.
 * 
 */
final class SearchTextWatcher2 implements TextWatcher {

	final SearchDialog dialog;

	SearchTextWatcher2(SearchDialog search) {
		dialog = search;
	}

	@Override
	public void afterTextChanged(Editable s) {

		String query = null;
		if (dialog.searchBox.getText() != null) {
			// Trimmed, so "ab " counts as 2 characters and still shows the recent searches.
			query = dialog.searchBox.getText().toString().trim();
		}

		// A new task starts on every text change. buildAdapter runs off the UI thread in the task,
		// and the adapter is applied in getMediaType.
		new SuggestionsTask(SearchTextWatcher2.this).executeOnPool(new String[] { query });
		dialog.updateTitle(query);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		/* unused */
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		/* unused */
	}

}
