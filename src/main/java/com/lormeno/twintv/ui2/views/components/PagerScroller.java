package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller of ScrollSpeedViewPager: every page change takes a fixed, slower duration.
 */
final class PagerScroller extends Scroller {

	PagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, 1000);
	}
}
