/*
 * Shows a detail screen of rows: a vertical list of horizontal catalog rows, with a title bar that
 * is either a plain title or a day spinner for EPG channels. onCreate resolves the navigation
 * state and records it on a static screen stack. It builds the row views through createView and
 * layoutItemView, and picks and fills the title bar style. For EPG rows, the day arrows, the now
 * button, the date picker and scrolling of the active row all go through setSelectedTime.
 * setSelectedTime stores selectedDay and posts the shared refresh task. finish pops the stack so
 * the previous state becomes current again.
 */
package com.lormeno.twintv.application2;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.TextItem;
import com.lormeno.twintv.data2.handlers.DateTimeUtilities;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.components.ScrollState;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ItemStyle;
import com.lormeno.twintv.ui2.adapter.EpgAdapter;
import com.lormeno.twintv.ui2.views.OnPositionChangedListener;
import com.lormeno.twintv.ui2.views.items.DetailedAssetView;
import com.lormeno.twintv.ui2.views.items.DetailedEventView;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;
import com.lormeno.twintv.ui2.views.items.DetailedProductView;
import com.lormeno.twintv.ui2.views.items.FreeDiskSpaceHeaderView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DetailScreen extends TwinTVBaseActivity implements ViewFactory, OnPositionChangedListener {

	// the screen stack keeps track of the previous Detail Screens that were shown
	// it is static because it needs to preserve its state across screen instances
	private static LinkedList<NavigationCursor> screenStack = new LinkedList<NavigationCursor>();
	/**
	 * Static, so the previous instance's value is what onCreate passes to takeActionCallback, and
	 * what finish restores for the next instance.
	 */
	private static NavigationCursor myScreenState; // holds all the info about the currently opened catalog so we can restore it when we come back to this screen

	// data related members
	private int channelIndex; //keep track of parent
	/**
	 * Both indexes are read in createView, so they must be set before the first call to createView
	 * in onCreate.
	 */
	private int eventIndex; //keep track of selected EPG Event
	
	// EPG related members
	private HListCatalogView hListEpgCatalogView;
	/**
	 * The day range fields stay null unless the day spinner title bar is chosen; createView checks
	 * firstDay for null to tell the two modes apart.
	 */
	VListCatalogView vListChannelCatalogView;
	Time firstDay, lastDay, selectedDay;
	TextView dayLabel;
	DateTimePicker dateTimePicker = null;

	// refresher tasks
	private Runnable refreshTask = new DetailRowsRefresher(this);

	// package-level access to setSelectedTime
	static void selectTime(DetailScreen screen, Time time) {
		// The Time is stored by reference as selectedDay when it is accepted, so a caller must not
		// mutate it afterwards.
		screen.setSelectedTime(time);
	}

	// shows the selected day and enables the day arrows that stay within the EPG range
	static void updateDaySpinner(DetailScreen screen) {
		// Checks lastDay before firstDay, so when the range is a single day the right arrow is
		// disabled and the left arrow stays enabled.
		screen.dayLabel.setText(TimeFormatter.format(screen.selectedDay, DateFormatStyle.fShortDay));
		View leftButton = screen.findViewById(R.id.page_dayspinner_left);
		View rightButton = screen.findViewById(R.id.page_dayspinner_right);
		if (leftButton != null && rightButton != null) {
			// Example: with firstDay at day 10 and lastDay at day 12, selecting day 12 gives a
			// next day of 13, which is after lastDay, so only the left arrow is enabled; selecting
			// day 10 gives a previous day of 9, so only the right arrow is enabled.
			Time nextDay = new Time(screen.selectedDay);
			nextDay.monthDay++;
			Time previousDay = new Time(screen.selectedDay);
			previousDay.monthDay--;
			if (nextDay.after(screen.lastDay)) {
				leftButton.setEnabled(true);
				rightButton.setEnabled(false);
			} else if (previousDay.before(screen.firstDay)) {
				leftButton.setEnabled(false);
				rightButton.setEnabled(true);
			} else {
				leftButton.setEnabled(true);
				rightButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// if we are looking for a missing viewhandler, e.g. because of some unexpected circumstances, there is no use in continuing, restart the app.
		if (AndroidUtilities.isViewHandlerMissing()) {
			AndroidUtilities.restartApp();

		} else {
			// Resolves the screen state from the launching intent, with the last known state as
			// input; a null result means there is nothing to show.
			myScreenState = takeActionCallback(getIntent(), myScreenState);
			if (myScreenState == null) {
				AndroidUtilities.restartApp(); // should never happen under normal circumstances
				return;
			}

			// before doing any more fancy things with this activity, set the content. else some of the views don't exist
			setContentView(R.layout.screen_generic);

			// if this screen was reused, clear the history
			if (myScreenState.isDirty()) {
				screenStack.clear();
			}

			// if we just started this detailscreen, store the previous screen (if it wasn't already there)
			if (screenStack.peek() == null || (!screenStack.peek().equals(myScreenState))) {
				screenStack.addFirst(myScreenState);
			}

			// retrieve the index of the parent and focused child
			channelIndex = myScreenState.getParentIndex();
			eventIndex = myScreenState.getCurrentIndex();

			// cut off the last 2 screencursors in order to get the channel where the first catalog lives
			NavigationCursor parentCursor = new NavigationCursor(myScreenState, true);
			parentCursor.pop();
			parentCursor.pop();

			// create the channel catalog view and add it to the content pane
			ViewGroup contentPane = (ViewGroup) findViewById(R.id.content);
			// channelIndex is already set here, so the vertical list opens positioned on the
			// parent row.
			View catalogView = createView(null, parentCursor, parentCursor.getLeafNode(), CatalogLevel.LEVEL1CATALOG, null);
			contentPane.addView(catalogView);
			showHelpScreen();

			// load child from rootnode (a channel) to figure out the row type
			List<Entity> children = myScreenState.getRootNode().loadChildren();
			// Iterates over a copy so that the loop does not walk the list returned by
			// loadChildren directly; an empty list leaves isEpg true.
			List<Entity> safeChildren = new ArrayList<Entity>(children);
			boolean isEpg = true;
			for (Entity child : safeChildren) {
				if (!(child instanceof Channel)) {
					isEpg = false;
				}
			}

			updateFeatureViews();
			// create page title bar
			ViewStub pageTitleStyle = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
			// Priority of title bar layouts: the section product's layout first, then a
			// TITLEBARSTYLE attribute (which must hold an Integer layout id), then the day spinner
			// for all-Channel rows, and the plain title otherwise.
			if (myScreenState.getSection().getProduct() != null) {
				pageTitleStyle.setLayoutResource(myScreenState.getSection().getProduct().getElement().getLayoutId());
			} else {
				if (myScreenState.getAttributes().get("TITLEBARSTYLE") != null) {
					int layoutId = (Integer) myScreenState.getAttributes().get("TITLEBARSTYLE");
					pageTitleStyle.setLayoutResource(layoutId);
				} else {
					if (isEpg) {
						pageTitleStyle.setLayoutResource(R.layout.titlebarstyle_dayspinner);
					} else {
						pageTitleStyle.setLayoutResource(R.layout.titlebarstyle_title);
					}
				}
			}
			pageTitleStyle.inflate();

			// fill the titlebar accordingly
			if (pageTitleStyle.getLayoutResource() == R.layout.titlebarstyle_dayspinner) {
				// titlebar style: dayspinner
				final int nEpgRange = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));
				final int nEpgRangePast = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));

				// start from the beginning of today
				firstDay = new Time();
				// The boundary is computed in seconds and converted to milliseconds for Time.set.
				firstDay.set(DateTimeUtilities.getBoundaryTime((int) (System.currentTimeMillis() / 1000), 0, TimeZone.getDefault()) * 1000L);
				// and shift the range 
				firstDay.monthDay += nEpgRangePast;
				firstDay.normalize(false);

				lastDay = new Time(firstDay);
				// Example: with epg.days 2 and offset 0, firstDay is the start of today and
				// lastDay is the start of the day after tomorrow.
				lastDay.monthDay += nEpgRange;
				lastDay.normalize(false);

				// the day we show now is the first day
				selectedDay = new Time(firstDay);

				// now we'll see if we came from the dayguide in which case we'll display the focused day
				Time initialDate = new Time();
				// Locks the root node, and then the channel, while reading their children, so the
				// indexes are resolved against a consistent child list.
				synchronized (myScreenState.getRootNode()) {
					// Shadows the field with the same value from the state.
					int eventIndex = myScreenState.getCurrentIndex();
					if (eventIndex >= 0) {
						try {
							// Needs channelIndex to point at a Channel and eventIndex at an Event
							// in it; any cast or index failure is caught below.
							Channel c = (Channel) ((myScreenState.getRootNode()).loadChildren()).get(channelIndex);
							Event e;
							synchronized (c) {
								e = ((Event) (c.loadChildren()).get(eventIndex));
							}
							// Event start times are in seconds, so they are scaled to
							// milliseconds.
							initialDate.set(e.getStartTime() * 1000L);
						} catch (Exception e) {
							// should not happen; log it and fall back to the current time
							Log.e("TWINTV", "Exception in DetailScreen.init: should not happen");
							e.printStackTrace();
							initialDate.set(System.currentTimeMillis());
						}
					} else {
						// no event selected: current day by default
						initialDate.setToNow();
					}
				}
				// Stores the initial day before the row views that read selectedDay pick it up
				// through createView, and posts the refresh task.
				setSelectedTime(initialDate);

				vListChannelCatalogView = (VListCatalogView) catalogView;
				dayLabel = (TextView) findViewById(R.id.page_timemenu);
				dateTimePicker = new DateTimePicker(this);

				// set the width of the TextView to whatever the text would be which needs most space, 
				// so if later we change the text, the size of the TextView never changes, because it's in a relative layout 
				// with the right- and leftarrows aligned to the left and right of the TextView respectively
				final Paint p = dayLabel.getPaint();
				// Wide glyphs give a worst-case width, so the arrows beside the label do not move
				// when the day text changes.
				dayLabel.setMinWidth((int) p.measureText("WWW 30 WWW") + 8);

			} else if (pageTitleStyle.getLayoutResource() == R.layout.titlebarstyle_title) {
				// titlebar style: title
				TextView pageTitle = (TextView) findViewById(R.id.page_title);
				RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.page_titlebar);
				//default: title is alone in the view, stretch out over all the space
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) pageTitle.getLayoutParams();

				// if there's a back button (defined in the normal layout xml), move title over to it
				if (findViewById(R.id.page_back).getVisibility() != View.GONE) {
					// Rule ids come from RtlLayout so the same constraints work in right-to-left
					// layouts.
					rp.addRule(RtlLayout.getEndFlag(), R.id.page_back);
				} else {
					rp.addRule(RtlLayout.getEndRule());
				}

				// A visible search or remote button both end the title at the start of the shared
				// right button container; only when neither is visible does the title reach the
				// parent edge.
				if (findViewById(R.id.page_search).getVisibility() == View.VISIBLE) {
					// if there's a search button (defined in the normal layout xml), move title over to it
					rp.addRule(RtlLayout.getStartFlag(), R.id.buttons_right_container);
				} else {
					if (findViewById(R.id.page_remote).getVisibility() == View.VISIBLE) {
						rp.addRule(RtlLayout.getStartFlag(), R.id.buttons_right_container);
					} else
						rp.addRule(RtlLayout.getStartRule());
				}

				// The changed rules are applied only when the params are handed back through
				// updateViewLayout.
				titleBar.updateViewLayout(pageTitle, rp);

				String catTitle = buildScreenTitle(false);

				// The selected state is what lets a TextView with marquee ellipsizing scroll a
				// long title.
				pageTitle.setSelected(true);
				pageTitle.setText(catTitle);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the back button also reflects a stack that changed while
		// another screen was shown.
		updateBackButton();
	}

	@Override
	protected final void onScreenReady() {
	}

	@Override
	public final NavigationCursor getScreenState() {
		// Returns the static state shared by all instances, not a per-instance copy.
		return myScreenState;
	}

	@Override
	public final View createView(View convertView, NavigationCursor catalogCursor, Entity child, CatalogLevel atLevel, Map data) {
		View result = null;

		switch (atLevel) {
		case LEVEL1CATALOG:
			// The vertical list is told to build its rows at LEVEL2CATALOG and to start at
			// channelIndex.
			result = new VListCatalogView(this, null);
			result.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			((VListCatalogView) result).setup(this, catalogCursor, child, CatalogLevel.LEVEL2CATALOG, channelIndex, (int) getResources().getDimension(R.dimen.voddummyview_widthleft), (int) getResources().getDimension(R.dimen.voddummyview_widthright), true, true, false);
			((VListCatalogView) result).enableSnap();
			break;

		case LEVEL2CATALOG:
			result = new HListCatalogView(this, null);

			((HListCatalogView) result).setHeaderVisibility(View.VISIBLE);
			result.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// Only Channel rows get the day range, and only under the day spinner title bar. The most
			// recently built Channel row is the one whose scrolling drives selectedDay.
			if (child instanceof Channel && firstDay != null) {
				((HListCatalogView) result).setTimes(firstDay, lastDay, selectedDay);
				// detach the previous EPG row before listening to the new one
				if (hListEpgCatalogView != null) {
					// Unregistering the old row means onPositionChanged only ever hears from one
					// row, the one stored in hListEpgCatalogView.
					hListEpgCatalogView.setScrollListener((OnPositionChangedListener) null);
				}
				hListEpgCatalogView = (HListCatalogView) result;
				// From now on, scrolling this row calls onPositionChanged, which moves
				// selectedDay.
				hListEpgCatalogView.setScrollListener(this);
			}

			// The header is built first because setContent takes it as an argument.
			View title = createView(null, catalogCursor, child, CatalogLevel.LEVEL2HEADER, null);

			int startChildIndex = 0;
			// Only the row for the originally selected channel opens at the selected event; every
			// other row starts at its first item. Example: with channelIndex 3 and eventIndex 7,
			// row 3 starts at item 7 and row 4 at item 0.
			if (catalogCursor.getCurrentIndex() == channelIndex) {
				startChildIndex = eventIndex;
			}

			((HListCatalogView) result).setContent(this, title, catalogCursor, child, CatalogLevel.LEVEL2ITEM, -1, startChildIndex, (int) getResources().getDimension(R.dimen.voddummyview_widthleft), (int) getResources().getDimension(R.dimen.voddummyview_widthright), false, ScrollState.one);
			break;

		case LEVEL2HEADER:
			if (child instanceof Catalog) {
				// Channel is tested before the general Catalog cases, so channel rows always get
				// the channel view even if they would also match the recordings case.
				if (child instanceof Channel) { // channel name
					LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
					result = mInflater.inflate(R.layout.epgchannelview, null);
					// bind with a copy of the catalog cursor
					NavigationCursor newCatalogCursor = new NavigationCursor(catalogCursor, true);
					((EpgChannelView) result).bind(newCatalogCursor, child, ItemStyle.button);
					((EpgChannelView) result).setWidth((int) getResources().getDimension(R.dimen.voddummyview_widthleft));
				} else if (child instanceof Catalog
						&& ((Catalog) child).getUri().getTarget() != null
						&& "recordings".equals(((Catalog) child).getUri().getTarget().getType())) {
					result = new FreeDiskSpaceHeaderView(this);
				} else {
					result = new HeaderView(this, null);
					((HeaderView) result).bind(this, catalogCursor, child, CatalogLevel.LEVEL2SEARCHITEM, true);

					LayoutParams rootLP = new LayoutParams((int) getResources().getDimension(R.dimen.vodnodeview_width), (int) getResources().getDimension(R.dimen.vodnodeview_height));
					RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams actionLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					RtlLayout.setMirroredMargins(titleLP, 0, 0, DisplayUtils.scaleByDensity(4), 0);
					titleLP.addRule(RtlLayout.getStartRule());
					titleLP.addRule(RelativeLayout.CENTER_VERTICAL);

					((TextView) result.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s14_bold_white_shadow_black);
					((TextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getEndGravity());

					RtlLayout.setMirroredMargins(actionLP, 0, 0, DisplayUtils.scaleByDensity(2), 0);
					actionLP.addRule(RtlLayout.getStartRule());
					actionLP.addRule(RelativeLayout.BELOW, R.id.item_title);

					// the action menu is only shown when enabled in the resources
					if (!getResources().getBoolean(R.bool.header_action_menu))
						actionLP = null;

					((HeaderView) result).applyLayout(rootLP, titleLP, actionLP);
				}
			}
			break;

		case LEVEL2ITEM:
			// Picks the item view by entity type; Event, Recording and Reminder share the event
			// view, and any other type falls back to DetailedItemView. Each view is laid out
			// before it is bound.
			if (child instanceof Asset) {
				result = new DetailedAssetView(this, null);
				layoutItemView(result, child);
				((DetailedAssetView) result).bind(catalogCursor, child, CatalogLevel.LEVEL2SEARCHITEM);
			} else if (child instanceof ProductCatalog) {
				result = new DetailedProductView(this, null);
				layoutItemView(result, child);
				((DetailedProductView) result).bind(catalogCursor, child, CatalogLevel.LEVEL2SEARCHITEM);
			} else if (child instanceof Event || child instanceof Recording || child instanceof Reminder) {
				result = new DetailedEventView(this, null);
				layoutItemView(result, child);
				((DetailedEventView) result).bind(catalogCursor, child, CatalogLevel.LEVEL2SEARCHITEM);
			} else {
				result = new DetailedItemView(this, null);
				layoutItemView(result, child);
				((DetailedItemView) result).bind(catalogCursor, child, CatalogLevel.LEVEL2SEARCHITEM);
			}
			break;

		case LEVEL2SEARCHITEM:
			result = new ItemView(this, null);
			((ItemView) result).bind(catalogCursor, child, CatalogLevel.LEVEL2SEARCHITEM, null, true);

			// Search items are fixed-height rows of 44 density-scaled pixels that fill the list
			// width.
			AbsListView.LayoutParams rootLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.scaleByDensity(44));
			RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			RtlLayout.setMirroredMargins(titleLP, DisplayUtils.scaleByDensity(4), 0, 0, 0);
			titleLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			titleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

			((TextView) result.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s18_bold_black);
			((TextView) result.findViewById(R.id.item_title)).setSingleLine(true);
			((TextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);

			((ItemView) result).applyLayoutParams(rootLP, null, titleLP, null, null);
			break;

		default:
			break;

		}

		return result;
	}

	/**
	 * Builds the layout params for a detailed item view in one of two arrangements, large screen
	 * or otherwise, and hands all of them to applyDetailLayout. Params that are not used in the
	 * chosen arrangement stay null: on large screens the single button and the action params are
	 * not built, and on other screens the logo params are not built. The result is cast to
	 * DetailedItemView at the end.
	 */
	private void layoutItemView(View result, Entity child) {
		LayoutParams rootLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams iconsLP = null;
		RelativeLayout.LayoutParams imageLP = null;
		RelativeLayout.LayoutParams logoLP = null;
		RelativeLayout.LayoutParams buttonLP = null;
		RelativeLayout.LayoutParams actionLP = null;
		RelativeLayout.LayoutParams buttonsLP = null;
		RelativeLayout.LayoutParams infoLP = null;

		if (DisplayUtils.isLargeScreen()) {
			iconsLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.scaleByDensity(48));
			RtlLayout.setMirroredMargins(iconsLP, 0, DisplayUtils.scaleByDensity(32), DisplayUtils.scaleByDensity(30), 0);
			iconsLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iconsLP.addRule(RtlLayout.getStartRule());

			((LinearLayout) result.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout) result.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);

			// Event views size the image only by the timeline offset height, placed at the end
			// edge; other items get a fixed-size image below the icons.
			if (result instanceof DetailedEventView) {
				imageLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset));
				imageLP.addRule(RtlLayout.getEndRule());
				imageLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				// TextItem gets a short wide image, while other items get a tall poster shape (132
				// by 74 against 132 by 190 scaled pixels).
				if (child instanceof TextItem) {
					imageLP = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(132), DisplayUtils.scaleByDensity(74));
				} else {
					imageLP = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(132), DisplayUtils.scaleByDensity(190));
				}
				RtlLayout.setMirroredMargins(imageLP, 0, DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), 0);
				imageLP.addRule(RtlLayout.getStartRule());
				imageLP.addRule(RelativeLayout.BELOW, R.id.item_icons);
			}

			logoLP = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(132), LayoutParams.WRAP_CONTENT);
			RtlLayout.setMirroredMargins(logoLP, 0, DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), 0);
			logoLP.addRule(RtlLayout.getStartRule());

			// For event views the logo lines up with the info text; otherwise it is placed
			// relative to the item_logo id.
			if (result instanceof DetailedEventView) {
				logoLP.addRule(RelativeLayout.ALIGN_TOP, R.id.item_info);
			} else {
				logoLP.addRule(RelativeLayout.BELOW, R.id.item_logo);
			}

			((LinearLayout) result.findViewById(R.id.item_buttons)).setOrientation(LinearLayout.VERTICAL);

			buttonsLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RtlLayout.setMirroredMargins(buttonsLP, DisplayUtils.scaleByDensity(30), DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), DisplayUtils.scaleByDensity(10));

			if (result instanceof DetailedEventView) {
				buttonsLP.addRule(RtlLayout.getEndRule());
				buttonsLP.addRule(RelativeLayout.BELOW, R.id.item_logo);
			} else {
				buttonsLP.addRule(RtlLayout.getEndRule());
				buttonsLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}

			// Added in both cases, so the container sits at the start of the item_buttons view as
			// well as at the end edge.
			buttonsLP.addRule(RtlLayout.getStartFlag(), R.id.item_buttons);

			((TextView) result.findViewById(R.id.item_info)).setGravity(RtlLayout.getStartGravity());
			((TextView) result.findViewById(R.id.item_info)).setMovementMethod(new ScrollingMovementMethod());
			infoLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RtlLayout.setMirroredMargins(infoLP, 0, 0, DisplayUtils.scaleByDensity(30), DisplayUtils.scaleByDensity(10));
			infoLP.addRule(RtlLayout.getStartCode(), R.id.item_info);
			infoLP.addRule(RelativeLayout.ALIGN_TOP, R.id.item_info);

		} else {
			iconsLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.scaleByDensity(36));
			RtlLayout.setMirroredMargins(iconsLP, DisplayUtils.scaleByDensity(40), 0, DisplayUtils.scaleByDensity(4), 0);
			iconsLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iconsLP.addRule(RtlLayout.getStartRule());

			((LinearLayout) result.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout) result.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);

			if (result instanceof DetailedEventView) {
				// The extra 3 scaled pixels are added only in the small screen event arrangement.
				imageLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset) + DisplayUtils.scaleByDensity(3));
			} else {
				if (child instanceof TextItem) {
					imageLP = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(100), DisplayUtils.scaleByDensity(56));
				} else {
					imageLP = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(100), DisplayUtils.scaleByDensity(142));
				}
				RtlLayout.setMirroredMargins(imageLP, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(16), 0, 0);
			}
			// In the small screen arrangement every image sits at the top end corner, whatever the
			// item type.
			imageLP.addRule(RtlLayout.getEndRule());
			imageLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			buttonLP = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(108), LayoutParams.WRAP_CONTENT);
			// Event views align the button with the info text; other items align it to the bottom
			// of the logo.
			if (result instanceof DetailedEventView) {
				RtlLayout.setMirroredMargins(buttonLP, 0, DisplayUtils.scaleByDensity(5), DisplayUtils.scaleByDensity(4), 0);
				buttonLP.addRule(RelativeLayout.ALIGN_TOP, R.id.item_info);
			} else {
				RtlLayout.setMirroredMargins(buttonLP, 0, DisplayUtils.scaleByDensity(48), DisplayUtils.scaleByDensity(4), 0);
				buttonLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_logo);
			}
			buttonLP.addRule(RtlLayout.getStartRule());

			((TextView) result.findViewById(R.id.item_button)).setGravity(Gravity.CENTER);
			((TextView) result.findViewById(R.id.item_button)).setSingleLine(true);
			((TextView) result.findViewById(R.id.item_button)).setTransformationMethod(SingleLineTransformationMethod.getInstance());
			((TextView) result.findViewById(R.id.item_button)).setBackgroundResource(R.drawable.btn_bg_sel);
			((TextView) result.findViewById(R.id.item_button)).setTextAppearance(this, R.style.btn_action);

			actionLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RtlLayout.setMirroredMargins(actionLP, 0, 0, DisplayUtils.scaleByDensity(4), 0);
			actionLP.addRule(RelativeLayout.ALIGN_TOP, R.id.item_button);
			actionLP.addRule(RtlLayout.getStartFlag(), R.id.item_button);

			((ImageView) result.findViewById(R.id.item_action)).setClickable(true);
			((ImageView) result.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);

			buttonsLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (result instanceof DetailedEventView) {
				RtlLayout.setMirroredMargins(buttonsLP, DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(10));
			} else {
				RtlLayout.setMirroredMargins(buttonsLP, DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(10));
			}
			buttonsLP.addRule(RtlLayout.getEndRule());
			buttonsLP.addRule(RelativeLayout.BELOW, R.id.item_logo);

			((TextView) result.findViewById(R.id.item_info)).setGravity(RtlLayout.getStartGravity());
			((TextView) result.findViewById(R.id.item_info)).setMovementMethod(new ScrollingMovementMethod());
			infoLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RtlLayout.setMirroredMargins(infoLP, 0, 0, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(8));
			infoLP.addRule(RtlLayout.getStartRule());
			// The info text is placed above the action image, which is made clickable just before.
			infoLP.addRule(RelativeLayout.ABOVE, R.id.item_action);

		}

		// When event images are disabled, the image is dropped and the buttons move up below the
		// icons; buttonsLP is non-null in both arrangements, so this rule can always be added.
		if (result instanceof DetailedEventView && !getResources().getBoolean(R.bool.view_event_showimage)) {
			buttonsLP.addRule(RelativeLayout.BELOW, R.id.item_icons);
			imageLP = null;
		}

		((DetailedItemView) result).applyDetailLayout(rootLP, iconsLP, imageLP, logoLP, buttonLP, actionLP, buttonsLP, infoLP);
	}

	/**
	 * Changes the selected day only when the new time falls outside the event that the active EPG
	 * row shows at the current selectedDay; otherwise it returns without posting a refresh. With
	 * no EPG row, or on any failure such as a missing adapter or event, the time is accepted.
	 * Example: if that event runs from 20:00 to 21:00 and the new time is 20:30, nothing changes;
	 * at 21:30 selectedDay becomes the new time.
	 */
	private void setSelectedTime(Time time) {
		// check if the epgview isn't already on that time
		try {
			if (hListEpgCatalogView != null) {
				Event selectedEvent = (Event) ((EpgAdapter) hListEpgCatalogView.getListAdapter()).getEntity(
						((EpgAdapter) hListEpgCatalogView.getListAdapter()).indexOfTime(selectedDay));
				// Event bounds are in seconds, so the new time is converted from milliseconds;
				// both bounds count as inside.
				long timeSeconds = TimeUnit.MILLISECONDS.toSeconds(time.toMillis(true));
				if ((timeSeconds < selectedEvent.getStartTime()) || (timeSeconds > selectedEvent.getEndTime())) {
					selectedDay = time; //new selectedDay
				} else {
					return;
				}
			} else {
				selectedDay = time; //new selectedDay				
			}
		} catch (Exception re) {
			re.printStackTrace();
			selectedDay = time; //new selectedDay			        	
		}

		// Every accepted change posts the same refresh task, so redrawing happens through the
		// handler and not inline.
		uiHandler.post(refreshTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_timemenu:
			// The listener is set after showAt.
			dateTimePicker.showAt(v);
			dateTimePicker.setOnDismissListener(new DetailDismissListener(this));
			break;
		case R.id.page_dayspinner_left:
			// Copies because setSelectedTime stores the object it is given as selectedDay;
			// changing selectedDay in place would also alter the value that the comparison in
			// setSelectedTime reads.
			Time leftTime = new Time(selectedDay); // make a copy!!
			// The day is changed without normalize here; the arrow states set in updateDaySpinner
			// are what limit the steps to the EPG range.
			leftTime.monthDay -= 1;

			// remove highlight that keeps ItemViews etc on their background color
			HorizontalListView.clearActive();
			setSelectedTime(leftTime);
			break;

		case R.id.page_dayspinner_right:
			Time rightTime = new Time(selectedDay); // make a copy!!
			rightTime.monthDay += 1;

			// remove highlight that keeps ItemViews etc on their background color
			HorizontalListView.clearActive();
			setSelectedTime(rightTime);
			break;

		case R.id.page_nowbutton:
			// The copy keeps selectedDay unchanged until setSelectedTime decides; setToNow then
			// overwrites the copied value with the current time.
			Time timeNow = new Time(selectedDay); // make a copy!!
			timeNow.setToNow();

			// remove highlight that keeps ItemViews etc on their background color
			HorizontalListView.clearActive();
			setSelectedTime(timeNow);
			break;

		default:
			// Other ids, such as the title bar buttons, go to the base activity.
			super.onClick(v);
			break;

		}

	}

	@Override
	public final void onPositionChanged(int position) {
		// Called only by the row registered in createView; the row's adapter maps the scroll
		// position to a time, which then goes through the same check as the day buttons.
		setSelectedTime(((EpgAdapter) hListEpgCatalogView.getListAdapter()).timeAtPosition(position));
	}

	@Override
	public void finish() {
		// With one entry, the entry is kept and restored, so the stack is never emptied here. With
		// more, the top is popped and the next becomes current. Example: a stack of C, B, A
		// becomes B, A with B current. With an empty stack, myScreenState is left unchanged.
		if (screenStack.size() == 1) {
			myScreenState = screenStack.peek();
		} else if (screenStack.size() > 0) {
			screenStack.removeFirst(); //remove previous screen if it existed
			myScreenState = screenStack.peek(); //set previous screen as currently active screen again.
		}

		super.finish();
	}

}
