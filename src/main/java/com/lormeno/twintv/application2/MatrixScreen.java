/*
 * Shows a catalog as a page of stacked rows, each row a horizontal strip of tiles with a header,
 * and keeps a static back stack of navigation cursors shared by every MatrixScreen instance.
 * onCreate gets the cursor from the intent, pushes it onto history, starts MatrixLoadTask on the
 * content area and lays out the title bar. createView is the factory handed to the list views
 * together with the next level down: LEVEL1CATALOG builds the vertical list set up for
 * LEVEL2CATALOG rows, each row gets a LEVEL2HEADER view and is set up for LEVEL2ITEM tiles, and
 * the header is bound with LEVEL2SEARCHITEM. finish pops history so the static cursor points at
 * the screen being returned to.
 */
package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.TextItem;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ScrollState;
import com.lormeno.twintv.ui2.views.items.EventView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import java.util.LinkedList;
import java.util.Map;

public class MatrixScreen extends TwinTVBaseActivity implements ViewFactory {
	/* package */static NavigationCursor currentState;
	/**
	 * Back stack of NavigationCursor objects, newest first (addFirst, peek, removeFirst); being
	 * static it spans every MatrixScreen and is emptied only when a dirty cursor arrives.
	 */
	private static LinkedList           history = new LinkedList();
	/**
	 * Leaf node of the current cursor, set in onCreate; the cast requires that leaf to be a
	 * Catalog.
	 */
	Catalog                             catalog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showHelpScreen();

		super.onCreate(savedInstanceState);
		// Restart the app when no usable state is left
		if (AndroidUtilities.isViewHandlerMissing()) {
			// Returning right after the restart skips setContentView and all setup below, so none
			// of the fields or views are prepared on this path.
			AndroidUtilities.restartApp();
			return;
		}
		// Determine action type
		currentState = this.takeActionCallback(getIntent(), currentState);
		// takeActionCallback gets the previous static cursor as well as the intent; a null result
		// restarts the app instead of building a page with no catalog.
		if (currentState == null) {
			AndroidUtilities.restartApp();
			return;
		}
		// define screen
		setContentView(R.layout.screen_matrix);
		// Reset full history if a dirty state is found
		if (currentState.isDirty()) {
			// After a dirty cursor clears the stack, the push below leaves this cursor as the only
			// entry.
			history.clear();
		}
		// Add new state unless it is already on top of the history
		if (history.peek() == null || !((NavigationCursor) history.peek()).equals(currentState))
		{
			// Pushes only when the top is not equal to this cursor, so re-creating the same screen
			// adds no duplicate: history [B, A] with currentState equal to B stays [B, A], while a
			// new cursor C gives [C, B, A].
			history.addFirst(currentState);
		}
		// customize titlebarstyle
		currentState.getAttributes().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
		// read screenentity
		catalog = (Catalog) currentState.getLeafNode();
		// Display contents
		ViewGroup viewContent = (ViewGroup) findViewById(R.id.content);
		(new MatrixLoadTask(this, viewContent)).executeOnPool();
		// Display pagetitle
		String pageTitle = buildScreenTitle(true);
		TextView pageTitleView = (TextView) findViewById(R.id.page_title);
		RelativeLayout parentView = (RelativeLayout) findViewById(R.id.page_titlebar);
		RelativeLayout.LayoutParams pageTitleViewLayoutParams = (RelativeLayout.LayoutParams) pageTitleView.getLayoutParams();
		// The title's end side is anchored beside the back button through the RtlLayout end flag
		// when that button is visible, and takes the plain end rule otherwise; the search button
		// decides the start side the same way below.
		if (findViewById(R.id.page_back).getVisibility() == View.VISIBLE)
			pageTitleViewLayoutParams.addRule(RtlLayout.getEndFlag(), R.id.page_back);
		else
			pageTitleViewLayoutParams.addRule(RtlLayout.getEndRule());
		if (findViewById(R.id.page_search).getVisibility() == View.VISIBLE)
			pageTitleViewLayoutParams.addRule(RtlLayout.getStartFlag(), R.id.page_search);
		else
			pageTitleViewLayoutParams.addRule(RtlLayout.getStartRule());
		// Hands the mutated params back to the parent so it lays the title out again with the new
		// anchor rules.
		parentView.updateViewLayout(pageTitleView, pageTitleViewLayoutParams);
		// A TextView only runs a marquee while selected, so this is needed for a long title to
		// scroll if the layout sets marquee ellipsizing.
		pageTitleView.setSelected(true);
		pageTitleView.setText(pageTitle);

	}

	@Override
	public void onBackPressed() {
		// A clean cursor with a non-empty history goes through the overridden finish, which pops
		// history and restores the previous cursor; a dirty cursor or an empty history is left to
		// the base class.
		if (!currentState.isDirty() && history.peek() != null) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected final void onScreenReady() {

	}

	@Override
	public final NavigationCursor getScreenState() {
		return MatrixScreen.currentState;
	}

	/**
	 * convertView and bindOptions are never read, so each call builds a fresh view; a level
	 * without a case, or a header for non-Catalog data, returns null.
	 */
	@Override
	public final View createView(View convertView, NavigationCursor state, Entity data, CatalogLevel level, Map bindOptions) {
		View view = null;
		switch (level) {
			case LEVEL1CATALOG: {
				view = new VListCatalogView(this, null);
				view.setId(1);
				view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

				// The page lists the catalog it opened: a catalog with no child catalogs gives one row of its items
				// (grouped), not its parent's rows.
				((VListCatalogView) view).setup(this, state, data, CatalogLevel.LEVEL2CATALOG, 0, (int) this.getResources().getDimension(
						R.dimen.voddummyview_widthleft), (int) this.getResources().getDimension(R.dimen.voddummyview_widthright), false,
						true, true);

				break;
			}
			case LEVEL2CATALOG: {
				view = new HListCatalogView(this, null);

				// The row is exactly as tall as a non-event tile, since both use the
				// itemview_height dimension; the header built next is null when the data is not a
				// Catalog.
				int itemheight = this.getResources().getDimensionPixelSize(R.dimen.itemview_height);
				view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemheight));
				// Add header view
				View headerView = createView(null, state, data, CatalogLevel.LEVEL2HEADER, null);

				((HListCatalogView) view).setContent(this, headerView, state, data, CatalogLevel.LEVEL2ITEM, itemheight, 0,
						(int) this.getResources().getDimension(R.dimen.voddummyview_widthleft), (int) this.getResources().getDimension(
								R.dimen.voddummyview_widthright), true, ScrollState.none);

				break;
			}

			// Only Catalog data gets a header; for anything else view stays null and the row is
			// given a null header.
			case LEVEL2HEADER: {
				// If not header available do nothing
				if (!(data instanceof Catalog))
					break;
				// Inflate new view
				view = new HeaderView(this, null);
				// Define layout params
				ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(
						(int) this.getResources().getDimension(R.dimen.vodnodeview_width), (int) this.getResources().getDimension(
								R.dimen.vodnodeview_height));
				// Define button layout params
				RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Margins go in left, top, right, bottom order, each passed through
				// DisplayUtils.scaleByDensity; the action button only gets a right margin of 4.
				RtlLayout.setMirroredMargins(actionLayoutParams, 0, 0, DisplayUtils.scaleByDensity(4), 0);
				actionLayoutParams.addRule(RtlLayout.getStartRule());
				actionLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

				((TextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s14_bold_white_shadow_black);
				((TextView) view.findViewById(R.id.item_title)).setGravity(RtlLayout.getEndGravity());

				// Define layout params
				RelativeLayout.LayoutParams titleRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				RtlLayout.setMirroredMargins(titleRelativeLayoutParams, 0, 0, DisplayUtils.scaleByDensity(2), 0);
				titleRelativeLayoutParams.addRule(RtlLayout.getStartRule());
				titleRelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.item_title);
				// Define 'menu' button
				((ImageView) view.findViewById(R.id.item_action)).setClickable(true);
				((ImageView) view.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);
				// Check if real menu display is required
				if (!this.getResources().getBoolean(R.bool.header_action_menu))
					titleRelativeLayoutParams = null;
				// Update-view
				((HeaderView) view).applyLayout(itemLayoutParams, actionLayoutParams, titleRelativeLayoutParams);
				((HeaderView) view).bind(this, state, data, CatalogLevel.LEVEL2SEARCHITEM, true);
				// The header's layout params are applied before bind, and the header is bound with
				// LEVEL2SEARCHITEM as the level for its entries.
				break;
			}
			case LEVEL2ITEM: {
				// Margin table: row 0 is the image, row 1 the title, row 2 the action button;
				// columns are left, top, right, bottom, each passed through
				// DisplayUtils.scaleByDensity. For example, on a large screen the title gets 4
				// left and 12 bottom, elsewhere 2, 8, 2, 8.
				int[][] itemviewLayout;
				// Layouting needs to change based on device
				if (DisplayUtils.isLargeScreen()) {
					int[][] layout = { { 4, 0, 4, 4 }, // Image param: margins LTRB
							{ 4, 0, 0, 12 }, // Title param: margins LTRB
							{ 0, 0, 0, 5 } }; // Action param: margins LTRB : margins for VOD icons
					itemviewLayout = layout;
				} else {
					int[][] layout = { { 2, 8, 2, 0 }, // Image param: margins LTRB
							{ 2, 8, 2, 8 }, // Title param: margins LTRB
							{ 0, 0, 0, 2 } }; // Action param: margins LTRB : margins for VOD icons
					itemviewLayout = layout;
				}

				// Inflate new view
				if (data instanceof Event)
					view = new EventView(this, null);
				else
					view = new ItemView(this, null);
				// Layout stage 1
				((ItemView) view).bind(state, data, CatalogLevel.LEVEL2ITEM, null, true); // first bind
				// Unlike LEVEL2SEARCHITEM, the view is bound before its layout params are built.
				// Tile size then follows the view class and the data: EventView tiles and TextItem
				// data use the eventview dimensions, every other tile the itemview ones.
				ViewGroup.LayoutParams itemLayoutParams; // Define including margins
				RelativeLayout.LayoutParams imageLayoutParams;
				// Size the item and its image
				if (view instanceof EventView || data instanceof TextItem) {
					itemLayoutParams = new ViewGroup.LayoutParams((int) this.getResources().getDimension(R.dimen.eventview_width), (int) this
							.getResources().getDimension(R.dimen.eventview_height));
					imageLayoutParams = new RelativeLayout.LayoutParams((int) this.getResources()
							.getDimension(R.dimen.eventview_image_width), (int) this.getResources().getDimension(R.dimen.eventview_image_height));
				} else {
					itemLayoutParams = new ViewGroup.LayoutParams((int) this.getResources().getDimension(R.dimen.itemview_width), (int) this
							.getResources().getDimension(R.dimen.itemview_height));
					imageLayoutParams = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.itemview_image_width),
							(int) this.getResources().getDimension(R.dimen.itemview_image_height));
				}
				// Define image
				imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				RtlLayout.setMirroredMargins(imageLayoutParams, DisplayUtils.scaleByDensity(itemviewLayout[0][0]), DisplayUtils
						.scaleByDensity(itemviewLayout[0][1]), DisplayUtils.scaleByDensity(itemviewLayout[0][2]), DisplayUtils
						.scaleByDensity(itemviewLayout[0][3]));
				// Define title-layout params: title at the bottom, image above it
				imageLayoutParams.addRule(RelativeLayout.ABOVE, R.id.item_title);
				RelativeLayout.LayoutParams titleRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				RtlLayout.setMirroredMargins(titleRelativeLayoutParams, DisplayUtils.scaleByDensity(itemviewLayout[1][0]), DisplayUtils
						.scaleByDensity(itemviewLayout[1][1]), DisplayUtils.scaleByDensity(itemviewLayout[1][2]), DisplayUtils
						.scaleByDensity(itemviewLayout[1][3]));
				titleRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				((TextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_item_title);
				((TextView) view.findViewById(R.id.item_title)).setEllipsize(TruncateAt.MIDDLE);
				((TextView) view.findViewById(R.id.item_title)).setGravity(Gravity.CENTER);
				((TextView) view.findViewById(R.id.item_title)).setSingleLine(true);
				// Define subscription state
				RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Events put the action icon right beside the logo, bottom-aligned with it; other
				// tiles centre it horizontally using margin row 2.
				if (view instanceof EventView) {
					actionLayoutParams.addRule(RtlLayout.getEndCode(), R.id.item_logo); // Position directly beside the logo
					actionLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_logo);
				} else {
					RtlLayout.setMirroredMargins(actionLayoutParams, DisplayUtils.scaleByDensity(itemviewLayout[2][0]), DisplayUtils
							.scaleByDensity(itemviewLayout[2][1]), DisplayUtils.scaleByDensity(itemviewLayout[2][2]), DisplayUtils
							.scaleByDensity(itemviewLayout[2][3]));
					actionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					actionLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_logo);
				}
				// Define duration and extra layout params
				RelativeLayout.LayoutParams relativeLayoutParams = null;
				if (view instanceof EventView) {
					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					relativeLayoutParams.addRule(RtlLayout.getStartRule());
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_logo);

					RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// With view_event_showimage false the image params become null,
					// relativeLayoutParams2 is centred vertically at the end side,
					// relativeLayoutParams3 goes below R.id.event_channel, and the title moves
					// below R.id.event_start with start gravity; otherwise relativeLayoutParams3
					// sits above the logo and relativeLayoutParams2 above R.id.event_start.
					if (!this.getResources().getBoolean(R.bool.view_event_showimage)) {
						imageLayoutParams = null;

						relativeLayoutParams2.addRule(RtlLayout.getEndRule());
						relativeLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);

						relativeLayoutParams3.addRule(RtlLayout.getEndRule());
						relativeLayoutParams3.addRule(RelativeLayout.BELOW, R.id.event_channel);

						titleRelativeLayoutParams.addRule(RtlLayout.getEndRule());
						((TextView) view.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity());
						titleRelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.event_start); // Put title in layout
					} else {

						relativeLayoutParams3.addRule(RtlLayout.getEndRule());
						relativeLayoutParams3.addRule(RelativeLayout.ABOVE, R.id.item_logo);

						relativeLayoutParams2.addRule(RtlLayout.getEndRule());
						relativeLayoutParams2.addRule(RelativeLayout.ABOVE, R.id.event_start);
					}

					((TextView) view.findViewById(R.id.event_channel)).setTextAppearance(this, R.style.view_item_title);
					((TextView) view.findViewById(R.id.event_start)).setTextAppearance(this, R.style.view_item_title);
					// Both stacked text params get the same margins: 4, 0, 0, 12 on large screens,
					// which equals that screen's title row, and 2, 2, 2, 8 elsewhere.
					if (DisplayUtils.isLargeScreen()) {
						RtlLayout.setMirroredMargins(relativeLayoutParams2, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(0),
								DisplayUtils.scaleByDensity(0), DisplayUtils.scaleByDensity(12));
						RtlLayout.setMirroredMargins(relativeLayoutParams3, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(0),
								DisplayUtils.scaleByDensity(0), DisplayUtils.scaleByDensity(12));
					} else {
						RtlLayout.setMirroredMargins(relativeLayoutParams2, DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(2),
								DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(8));
						RtlLayout.setMirroredMargins(relativeLayoutParams3, DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(2),
								DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(8));
					}
					((EventView) view).applyEventLayoutParams(itemLayoutParams, imageLayoutParams, titleRelativeLayoutParams, relativeLayoutParams2,
							relativeLayoutParams3, actionLayoutParams, relativeLayoutParams);
				} else {
					// Tiles that are not events place the extra params at the logo's end edge,
					// top-aligned with it.
					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					relativeLayoutParams.addRule(RtlLayout.getEndCode(), R.id.item_logo);
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_logo);
					// Finally call update with proper layouting
					((ItemView) view).applyLayoutParams(itemLayoutParams, imageLayoutParams, titleRelativeLayoutParams, actionLayoutParams,
							relativeLayoutParams);
				}

				// Data of none of these four types keeps the view's default background.
				if (data instanceof Asset || data instanceof Catalog || data instanceof ChannelItem || data instanceof Event) {
					view.setBackgroundResource(R.drawable.background_vod_cover);
				}
				// Specialties
				if (data instanceof Event && !DisplayUtils.isLargeScreen())
					((ImageView) view.findViewById(R.id.item_logo)).setScaleType(ScaleType.FIT_START);
				break;
			}

			// Search entries are 44 density-scaled units tall and span the list width; here the
			// layout params are applied before bind.
			case LEVEL2SEARCHITEM: {
				// Inflate new view
				view = new ItemView(this, null);
				// Layout stage 1
				AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils
						.scaleByDensity(44));
				// These MATCH_PARENT params with a left margin of 4 go into the third slot of
				// applyLayoutParams, the slot LEVEL2ITEM fills with its title params, while the
				// image slot gets null.
				RelativeLayout.LayoutParams imageRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				RtlLayout.setMirroredMargins(imageRelativeLayoutParams, DisplayUtils.scaleByDensity(4), 0, 0, 0);
				imageRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imageRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				((TextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s18_bold_black);
				((TextView) view.findViewById(R.id.item_title)).setSingleLine(true);
				((TextView) view.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
				((ItemView) view).applyLayoutParams(itemLayoutParams, null, imageRelativeLayoutParams, null, null);
				// Layout stage 2
				((ItemView) view).bind(state, data, CatalogLevel.LEVEL2SEARCHITEM, null, false);
				break;
			}
		}
		return view;
	}

	@Override
	public void finish() {
		// One entry left is kept, so a later back still restores it; with two or more the
		// finishing screen's cursor is dropped and the previous one becomes current. For example,
		// [C, B, A] becomes [B, A] with currentState B, [A] stays [A] with currentState A, and an
		// empty history leaves currentState unchanged.
		if (history.size() == 1) {
			currentState = (NavigationCursor) history.peek();
		} else if (history.size() > 0) {
			history.removeFirst();
			currentState = (NavigationCursor) history.peek();
		}
		super.finish();
	}

}
