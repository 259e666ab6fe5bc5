package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.layout.VerticalScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Displays the children of a catalog in the fixed slots of a scrolling promotion layout.
 */
public class PromotionCatalogView extends ScrollView {

	/**
	 * Static, so it is shared by every instance of this view.
	 */
	static boolean started = false;
	List catalogViews;
	int currentPage = -1;

	PromotionRotator autoScroller = new PromotionRotator(this, (byte) 0);
	private CatalogLevel clickHandler;
	private GestureDetector gestureDetector;

	// starts loading on first use, afterwards shows the view and restarts the auto scroll
	static void showPromotions(PromotionCatalogView view) {
		if (!started) {
			new PromotionStartThread(view).start();
		} else {
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			view.scrollTo(0, 0);
			// The first automatic scroll comes 3 seconds after the view is shown.
			view.scheduleScroll(3000);
		}
	}

	// the promotion layout is taller than the view, so the first show scrolls it into place
	static void reportOverflow() {
		Log.d("TWINTV", "PromotionCatalogView: content is taller than the view");
	}

	public PromotionCatalogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(AndroidUtilities.getActivity(), R.layout.view_promotioncatalog, this);

		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gestureDetector = new GestureDetector(context, new VerticalScrollListener());
	}

	/**
	 * Binds catalog with the layout. For each child of the catalog, create a view and fill the slots.
	 * @param factory
	 * @param state
	 * @param entity
	 * @param handler
	 */
	public final void bind(ViewFactory factory, NavigationCursor state, Entity entity, CatalogLevel handler) {
		Assert.assertTrue(entity instanceof Catalog);
		clickHandler = handler;
		Catalog cat = (Catalog)entity;

		List catalogs = cat.loadChildren();
		catalogViews = new ArrayList();

		int catalogSlots[] = new int[] {R.id.promo_catalog1, R.id.promo_catalog2, R.id.promo_catalog3, R.id.promo_catalog4, R.id.promo_catalog5};
		
		//bind entity slots
		for (int i=0; i < Math.min(catalogs.size(), catalogSlots.length); i++) {
			// Only the view in the first slot gets isTop set to true in its extra map.
			boolean isTop = (i==0);
			final ViewGroup p = ((ViewGroup)findViewById(catalogSlots[i]));

			// Each child gets its own cursor built from state, with its index pushed.
			NavigationCursor nstate = new NavigationCursor(state, true);
			nstate.push(i);
			Map extra = new HashMap();
			extra.put("isTop", isTop);
			View v = factory.createView(null, nstate, (Catalog)catalogs.get(i), handler, extra);
			p.addView(v);
			catalogViews.add(v);
		}

		// Stays invisible until showPromotions makes it visible.
		setVisibility(View.INVISIBLE);
	}

	final void scheduleScroll(int ms) {
		// Removing before posting keeps at most one pending autoScroller run.
		removeCallbacks(autoScroller);
		postDelayed(autoScroller, ms);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// reschedule auto scroll
		scheduleScroll(6000);

		// The gesture detector only sees events that ScrollView would intercept, and its result
		// then decides the interception.
		boolean res = super.onInterceptTouchEvent(ev);

		if (res) {
			return gestureDetector.onTouchEvent(ev);
		}
		return false;
	}
	
	/**
	 * Stops the autoscroller from scrolling further
	 */
	public final void stopAutoScroll() {
		autoScroller.pause();
		removeCallbacks(autoScroller);
	}
	
	/**
	 * Starts scrolling if it has been paused
	 */
	public final void startAutoScroll() {
		autoScroller.resume();
		// The rotator resumes right away, but the first scroll is posted one second later.
		postDelayed(new PromotionScrollRunnable(this), 1000);
	}

	public final void updateCatalogs(Map gs) {
		List l = catalogViews;
		// Requires bind to have run, since catalogViews is set only there; only
		// FlippingCatalogView children save a position into gs.
		for (final Iterator i = l.iterator(); i.hasNext();) {
			View catalogView = (View)i.next();
			if(catalogView instanceof FlippingCatalogView) {
				((FlippingCatalogView) catalogView).savePosition(gs);
			}
		}
	}
}
