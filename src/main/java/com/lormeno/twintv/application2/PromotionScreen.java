/*
 * Shows a catalog as an auto-scrolling promotion view under a logo title bar. onCreate resolves
 * the cursor, builds the top view through its own createView at LEVEL1CATALOG and inflates the
 * title bar stub from the TITLEBARSTYLE attribute it has just stored. createView hands itself and
 * the next level down to each view: the promotion view is bound for LEVEL2CATALOG flipping views,
 * and these are bound for LEVEL2HEADER tiles. Auto-scroll runs between onResume and onPause, and
 * onPause first gives the static positionStorage map to the promotion view.
 */
package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.PromotionCatalogView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PromotionScreen extends TwinTVBaseActivity implements ViewFactory {

	/**
	 * Static and shared by all instances; getScreenState returns it.
	 */
	private static NavigationCursor   currentState;
	private Catalog                   catalog;
	private PromotionCatalogView      promotionView;
	/**
	 * Static and concurrent, so stored positions outlive each activity instance; the same map goes
	 * into every LEVEL2CATALOG view's options and to updateCatalogs on pause.
	 */
	private static Map                positionStorage = new ConcurrentHashMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showHelpScreen();

		super.onCreate(savedInstanceState);
		// Restart the app when no usable state is left
		if (AndroidUtilities.isViewHandlerMissing()) {
			AndroidUtilities.restartApp();
			return;
		}
		// Determine action type
		currentState = this.takeActionCallback(getIntent(), currentState);
		if (currentState == null) {
			AndroidUtilities.restartApp();
			return;
		}
		// define screen
		setContentView(R.layout.screen_generic);
		// customize titlebarstyle
		currentState.getAttributes().put("TITLEBARSTYLE", R.layout.titlebarstyle_logo);
		// read screenentity
		catalog = (Catalog) currentState.getLeafNode();
		// Display contents
		ViewGroup viewContent = (ViewGroup) findViewById(R.id.content);
		promotionView = (PromotionCatalogView) this.createView(null, currentState, catalog, CatalogLevel.LEVEL1CATALOG, null);
		viewContent.addView(promotionView);
		// > Display pagetitleholder
		ViewStub pageTitleViewStub = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
		// Reads back the layout id stored under TITLEBARSTYLE above; a ViewStub needs its layout
		// resource set before inflate.
		pageTitleViewStub.setLayoutResource((Integer) currentState.getAttributes().get("TITLEBARSTYLE"));
		pageTitleViewStub.inflate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		promotionView.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		promotionView.updateCatalogs(positionStorage);
		promotionView.stopAutoScroll();
	}

	@Override
	protected final void onScreenReady() {
	}

	@Override
	public final NavigationCursor getScreenState() {
		return PromotionScreen.currentState;
	}

	@Override
	public final View createView(View convertView, NavigationCursor state, Entity data, CatalogLevel level, Map bindOptions) {
		View view = null;
		switch (level) {
		case LEVEL1CATALOG:
			// The top view fills the content area and is bound with LEVEL2CATALOG as the level for
			// its children.
			view = new PromotionCatalogView(this, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			((PromotionCatalogView) view).bind(this, state, data, CatalogLevel.LEVEL2CATALOG);
			break;
		case LEVEL2CATALOG: {
			// Inflate new view
			view = new FlippingCatalogView(this, null);
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// A caller's bindOptions map is reused and gains the positionStorage entry; without
			// one, a new HashMap carries only that entry.
			Map configMap = (bindOptions == null) ? new HashMap() : bindOptions;
			configMap.put("positionStorage", positionStorage);

			((FlippingCatalogView) view).bind(this, state, data, CatalogLevel.LEVEL2HEADER, configMap);
			break;
		}
		case LEVEL2HEADER: {
			// Inflate new view
			view = new ItemView(this, null);

			((ItemView) view).bind(state, data, CatalogLevel.LEVEL2ITEM, ImageType.Promotion, false);
			// Define layout params
			ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// As in the other tiles, bind comes before the layout params; tile and image both fill
			// the parent.
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Define layout params header
			RelativeLayout.LayoutParams headerRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RtlLayout.setMirroredMargins(headerRelativeLayoutParams, 0, 0, 0, 0);
			headerRelativeLayoutParams.addRule(RtlLayout.getEndRule());
			headerRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout.LayoutParams titleRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleRelativeLayoutParams.addRule(RtlLayout.getStartRule());
			titleRelativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.item_title);
			// Show different layout based on the top/bottom status
			boolean isTop;
			// bindOptions must not be null at this level; a missing or non-Boolean isTop counts as
			// false.
			isTop = (bindOptions.get("isTop") instanceof Boolean) ? (Boolean) bindOptions.get("isTop") : false;
			// Top tiles get the large info background, a 16 right and bottom title margin and 24
			// left padding on large screens or 8 elsewhere; other tiles get the small background,
			// 8 left and bottom padding and 8 right and bottom margins.
			if (isTop) {
				((TextView) view.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_promo_big_info);
				if (DisplayUtils.isLargeScreen()) {
					((TextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_top_tablet);
					RtlLayout.setMirroredPadding((TextView) view.findViewById(R.id.item_title), DisplayUtils.scaleByDensity(24), 0, 0, 0);
				} else {
					((TextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_top_phone);
					RtlLayout.setMirroredPadding((TextView) view.findViewById(R.id.item_title), DisplayUtils.scaleByDensity(8), 0, 0, 0);
				}
				((TextView) view.findViewById(R.id.item_title)).setSingleLine(true);
				RtlLayout.setMirroredMargins(titleRelativeLayoutParams, 0, 0, DisplayUtils.scaleByDensity(16), DisplayUtils.scaleByDensity(16));
			} else {
				((TextView) view.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_promo_small_info);
				((TextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_bottom);
				RtlLayout.setMirroredPadding((TextView) view.findViewById(R.id.item_title), DisplayUtils.scaleByDensity(8), 0, 0,
						DisplayUtils.scaleByDensity(8));
				((TextView) view.findViewById(R.id.item_title)).setSingleLine(true);
				RtlLayout.setMirroredMargins(titleRelativeLayoutParams, 0, 0, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(8));
			}
			((TextView) view.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity());
			// Apply layout
			((ItemView) view).applyLayoutParams(itemLayoutParams, imageLayoutParams, headerRelativeLayoutParams, titleRelativeLayoutParams, null);
			break;

		}
		}
		// Levels without a case return null.
		return view;
	}
}
