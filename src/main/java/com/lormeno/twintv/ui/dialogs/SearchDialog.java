package com.lormeno.twintv.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

import java.util.List;

/*
 * Search popup showing the recent searches or keyword suggestions for the typed text.
 */
public final class SearchDialog extends BasePopupDialog implements View.OnClickListener, OnItemClickListener {

	ListView resultsList;
	EditText searchBox;
	private TextView titleView;
	private Context context;

	/**
	 * Constructor for the dialog - inflates the view and sets the necessary initial parameters.
	 * Large screens use Theme_Dialog, other screens Theme_Translucent.
	 * 
	 * @param context
	 *            the parent context
	 */
	public SearchDialog(Context context) {
		// Large screens get a floating dialog theme. Other screens get a translucent full-window
		// theme, which the branches in onCreate and show() also depend on.
		super(context, DisplayUtils.isLargeScreen() ? android.R.style.Theme_Dialog : android.R.style.Theme_Translucent);

		setMenuName("Searchmenu");

		/* Disable Title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.d_searchpopup);

		this.context = context;

		// Looked up here rather than in onCreate because show() and saveState() use searchBox
		// before or without onCreate having run.
		searchBox = (EditText) findViewById(R.id.d_popover_search);

		/* cancelable when clicked outside the dialog */
		this.setCanceledOnTouchOutside(true);

	}

	public Bundle saveState(Bundle bundle) {

		// The key must match the one read in onRestoreInstanceState.
		bundle.putString("SEARCH_TEXT", searchBox.getText().toString());
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		String searchText = savedInstanceState.getString("SEARCH_TEXT");

		if (searchText != null) {
			// show() clears the search box, so it has to run before the restored text is set.
			// Reversed, the restored text would be wiped.
			show();
			searchBox.setText(searchText);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		titleView = (TextView) findViewById(R.id.d_popover_title);
		titleView.setText(Application.getString(TextKey.searchRecent));
		resultsList = (ListView) findViewById(R.id.d_popover_list);

		/*
		 * A search is launched every time the keyboard's search key is pressed; the proposals are updated while typing.
		 */
		searchBox.setOnEditorActionListener(new SearchEditorActionListener(SearchDialog.this));
		searchBox.addTextChangedListener(new SearchTextWatcher2(SearchDialog.this));

		// A null query always yields the recent searches, matching the "recent" title set next.
		ListAdapter searchProposalsAdapter = buildAdapter(null);
		updateTitle(null);

		// set the adapter when it's available
		resultsList.setAdapter(searchProposalsAdapter);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.d_popover_container);
		TextView title = (TextView) findViewById(R.id.d_popover_title);
		ListView list = (ListView) findViewById(R.id.d_popover_list);

		if (DisplayUtils.isLargeScreen()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // Disable backdrop
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getWindow().setBackgroundDrawableResource(R.drawable.background_popover);
			container.getLayoutParams().width = DisplayUtils.scaleByDensity(321);
			RtlLayout.setMirroredPadding(container, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(4),
					DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(4));
		} else {
			container.setOnTouchListener(new DismissTouchListener(SearchDialog.this));
			RtlLayout.setMirroredPadding(container, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(8),
					DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(8));
			container.setBackgroundColor(Color.parseColor("#cc000000"));
			title.setBackgroundResource(R.drawable.dummy);
			RtlLayout.setMirroredMargins((ViewGroup.MarginLayoutParams) list.getLayoutParams(), DisplayUtils.scaleByDensity(4), 0, DisplayUtils
					.scaleByDensity(4), 0);
		}

		list.setSelector(R.drawable.dummy);

		TextView clearSearch = (TextView) findViewById(R.id.d_popover_clear_searches);
		clearSearch.setText(Application.getString(TextKey.searchClearHistory));
		clearSearch.setOnClickListener(this);

		// Called only after all views are found and wired.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {

		// Item clicks are only listened to while the dialog is started. onStop and hide() detach
		// the listener again, so a hidden list cannot launch a search.
		resultsList.setOnItemClickListener(this);

		super.onStart();
	}

	@Override
	protected void onStop() {

		resultsList.setOnItemClickListener(null);

		super.onStop();
	}

	@Override
	public void hide() {
		resultsList.setOnItemClickListener(null);
		super.hide();
	}

	protected void performSearch(String query) {

		/* A modal progress dialog is shown during the search to prevent multiple actions */
		new SearchTask(this).executeOnPool(new String[] { query });
	}

	public void trackScreen(String selectedButton) {
		super.showWithButton(TriggerType.ui, selectedButton);
	}

	@Override
	public void show() {

		if (!DisplayUtils.isLargeScreen()) {
			// Small screens go through the popup path first; large screens only use the
			// positioning below.
			super.showPopup();
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | RtlLayout.getEndGravity();
		if (DisplayUtils.isLargeScreen()) {
			// Places the popover just under the page title bar. This needs context to be the
			// Activity that holds R.id.page_titlebar, so show() must not run after release() on a
			// large screen.
			lp.y = ((Activity) context).findViewById(R.id.page_titlebar).getHeight();
		} else {
			// Small screens stretch the container to the full screen width; closeDialog() restores
			// MATCH_PARENT.
			findViewById(R.id.d_popover_container).getLayoutParams().width = DisplayUtils.getScreenWidth();
		}
		// clear the search text box & set the hint value
		searchBox.setText("");
		searchBox.setHint(Application.getString(TextKey.searchHint));

		super.show();
		resultsList.setOnItemClickListener(this);
	}

	/*
	 * Builds the adapter to be filled into the search suggestion listview based on the query string pass when typing in the
	 * EditText-field.
	 * 
	 * @param query the query to search for
	 * 
	 * @return the adapter
	 */
	protected ListAdapter buildAdapter(String query) {
		// Runs inside SuggestionsTask's doInBackground, so it must not touch views. The
		// 3-character threshold must stay in line with updateTitle, onClick and
		// SearchEditorActionListener.
		ArrayAdapter<?> requestAdapter;

		/*
		 * For a query of at least 3 characters the keyword suggestions are shown; otherwise, or when no suggestions could be
		 * retrieved, the recent searches are shown.
		 */

		if (query != null && query.length() >= 3) {

			ContentReference refRecs = new ContentReference("zw:items?keywords=" + query);
			List recs = null;

			try {
				// Only the first registered content interface is asked. A ServiceException leaves
				// recs null, and the code falls back to the recent searches.
				recs = HandlerRegistry.getInstance().getContentInterfaces(refRecs)[0].getKeywordSuggestions(refRecs);
			} catch (ServiceException e) {
				e.printStackTrace();
			}

			if (recs != null) {
				requestAdapter = new ArrayAdapter<>(getContext(), R.layout.search_proposals, recs);
			} else {
				requestAdapter = new ArrayAdapter<>(getContext(), R.layout.search_proposals, HandlerRegistry.getInstance()
						.getRecentSearchHandlers()[0].getRecentSearches());
			}

		} else {
			requestAdapter = new ArrayAdapter<>(getContext(), R.layout.search_proposals, HandlerRegistry.getInstance()
					.getRecentSearchHandlers()[0].getRecentSearches());
		}

		return requestAdapter;
	}

	/**
	 * Sets the title of the search proposal list based on the query typed in the editTextField
	 * 
	 * @param query
	 *            the query string
	 */
	void updateTitle(String query) {

		/* 1.) IF the query has at least 3 chars, suggestions are shown */

		if (query != null && query.length() >= 3) {
			// Uses the same 3-character threshold as buildAdapter, so the title matches the list
			// contents.
			titleView.setText(Application.getString(TextKey.searchSuggestions));
		} else {
			/* It can occur that a user typed less than 3 chars first, erased them again, and want to display the recent searchterms again */
			titleView.setText(Application.getString(TextKey.searchRecent));
		}

	}

	/**
	 * Clicking on a searchterm in the proposal list launches a search for it.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// The cast assumes the R.layout.search_proposals root is a TextView, which ArrayAdapter
		// also requires.
		TextView listItem = (TextView) view;
		String query = listItem.getText().toString();

		// Must be set before performSearch, because SearchTask logs and executes with
		// BasePopupDialog.lastAction.
		setLastAction(new Trigger(TriggerType.content, query));
		performSearch(query);

	}

	@Override
	public void closeDialog() {

		if (!DisplayUtils.isLargeScreen()) {

			RelativeLayout container = (RelativeLayout) findViewById(R.id.d_popover_container);
			// Undoes the screen-width override applied in show() on small screens.
			container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	public void release() {
		context = null;
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_popover_clear_searches:

			HandlerRegistry.getInstance().getRecentSearchHandlers()[0].clearRecentSearches();

			// after clearing the recent searches, remove them from the list
			// when it is showing them (fewer than 3 characters typed)
			if (searchBox.getText().length() < 3) {
				// A null adapter empties the list. With 3 or more characters typed, the
				// suggestions stay.
				resultsList.setAdapter(null);
			}

			break;

		}
    }

}
