/*
 * Loads search suggestions for SearchTextWatcher2: doInBackground builds the adapter with
 * SearchDialog.buildAdapter for the query, and getMediaType installs it on the dialog's results
 * list.
 */
package com.lormeno.twintv.ui.dialogs;

import android.widget.ListAdapter;

import com.lormeno.twintv.data2.async.AsyncTask2;

/**
 * Async loader for suggestions.
 */
final class SuggestionsTask extends AsyncTask2 {

	final SearchTextWatcher2 watcher;

	SuggestionsTask(SearchTextWatcher2 w) {
		watcher = w;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return watcher.dialog.buildAdapter(((String[]) params)[0]);
	}

	@Override
	protected void getMediaType(Object result) {
		watcher.dialog.resultsList.setAdapter((ListAdapter) result);
	}

}
