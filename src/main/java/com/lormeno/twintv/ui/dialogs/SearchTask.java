/*
 * Runs a keyword search in the background and opens the result. doInBackground stores the query in
 * the recent searches, loads assets, events and apps catalogs for it, and wraps the non-empty ones
 * in one titled catalog. getMediaType then closes the progress dialog, hides the keyboard, logs
 * the search and opens the catalog through an OPENITEM Action before dismissing the SearchDialog.
 * The dialog field is the only link back to the UI.
 */
package com.lormeno.twintv.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.RemoteKey;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task to perform the search request.
 */
final class SearchTask extends AsyncTask2 {

	final SearchDialog dialog;
	private ProgressDialog pd;
	private String query;

	SearchTask(SearchDialog search) {
		dialog = search;
	}

	@Override
	protected Object doInBackground(Object[] params) {

		// Kept in a field so getMediaType can log the query.
		query = ((String[]) params)[0];
		// The query joins the recent searches before any results are loaded, so it is stored even
		// when nothing matches.
		HandlerRegistry.getInstance().getRecentSearchHandlers()[0].addRecentSearch(query);

		List catalogs = new ArrayList<>(3);

		Catalog assets = new Catalog(new ContentReference("zw:assets?keywords=" + query));

		// Each catalog is kept only if loadChildren returns children, so the result holds 0 to 3
		// catalogs in the order assets, events, apps.
		if (assets.loadChildren().size() > 0) {
			assets.setTitleText((CharSequence) Application.getString(TextKey.searchAssets));
			catalogs.add(assets);
		}

		Catalog events = new Catalog(new ContentReference("zw:events?keywords=" + query));

		if (events.loadChildren().size() > 0) {
			events.setTitleText((CharSequence) Application.getString(TextKey.searchLiveEvents));
			catalogs.add(events);
		}

		Catalog apps = new Catalog(new ContentReference("zw:apps?keywords=" + query));

	    if (apps.loadChildren().size() > 0) {
	        apps.setTitleText((CharSequence) Application.getString(TextKey.searchApps));
	        catalogs.add(apps);
	    }

	    // With no matches the placeholder keeps the result catalog from being empty.
	    if (catalogs.size() == 0) {
	    	catalogs.add(new NoResultsEntity(SearchTask.this));
	    }

	    Catalog searchCatalog = new Catalog(catalogs);
	    // The title is the localized search label plus the raw query, e.g. a query of news gives
	    // the label followed by ": news".
	    searchCatalog.setTitleText((CharSequence) (Application.getString(TextKey.search) + ": " + ((String[]) params)[0]));

	    return searchCatalog;
	}

	@Override
	protected void getMediaType(Object result) {

		Catalog searchCatalog = (Catalog) result;

		// pd is created in getAlias, which must run before getMediaType.
		pd.dismiss();

		InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the search box's window token, since that window owns the
		// input focus.
		imm.hideSoftInputFromWindow(dialog.searchBox.getWindowToken(), 0);

		Action action = new Action("Search", RemoteKey.OK, ActionType.OPENITEM, true);

		// The result opens on the screen that the current customer's getSecondaryScreen returns.
		action.setScreen(UserSession.getInstance().getCustomer().getSecondaryScreen());

		action.setItems(searchCatalog);

		// Only the first of the four log parameters is set; the others stay null.
		String[] logParams = new String[4];
		logParams[0] = query;
		// BasePopupDialog.lastAction is a static field, so the same trigger is passed to both the
		// logging call and the action.
		HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(BasePopupDialog.lastAction, "Search", logParams);

		action.executeSilently(BasePopupDialog.lastAction);
		// The search popup is dismissed only after the action has been started.
		dialog.dismiss();
	}

	@Override
	protected void getAlias() {
		// Title is empty and the message is the localized loading text, shown on the activity
		// AndroidUtilities.getActivity returns.
		pd = ProgressDialog.show(AndroidUtilities.getActivity(), "", Application.getString(TextKey.genLoading), false);
	}

}
