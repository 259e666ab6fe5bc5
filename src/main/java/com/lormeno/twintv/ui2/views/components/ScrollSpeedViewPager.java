/*
 * A ViewPager that swaps its private scroller for a PagerScroller through reflection, and that
 * only intercepts swipes when its adapter has more than three pages.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

public final class ScrollSpeedViewPager extends ViewPager {
	private boolean swipeEnabled = true;

	/**
	 * Constructor
	 */
	public ScrollSpeedViewPager(Context context) {
		super(context);
		// If the field is absent or inaccessible, the stack trace is printed and the default
		// scroller remains.
		try {
			Field ff = ViewPager.class.getDeclaredField("mScroller");
			ff.setAccessible(true);
			Scroller scroller = new PagerScroller(getContext());
			ff.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
        // The new adapter is refreshed right away.
        if (adapter != null) adapter.notifyDataSetChanged();

		// swiping is only enabled when there are more than three pages
		swipeEnabled = adapter != null && adapter.getCount() > 3;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves the touch stream to the child views instead of starting a page
		// drag.
		return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}

}
