package com.lormeno.twintv.ui2.views.components;

/**
 * keep checking the scrollview is still scrolling
 */
final class ScrollPositionChecker implements Runnable {
    final RemoteScrollLayoutListener owner;

    ScrollPositionChecker(RemoteScrollLayoutListener owner) {
        this.owner = owner;
    }

	@Override
	public final void run() {
		int newPosition = owner.scrollView.getScrollY();
		// Reposts itself every autoScrollDelay while scrollY keeps changing, and stops at the
		// first check that finds the same position.
		if (owner.scrollView.scrollAnchor - newPosition != 0) { // still moving
			owner.scrollView.scrollAnchor = owner.scrollView.getScrollY();
			owner.scrollView.postDelayed(owner.scrollView.autoScrollTask, owner.scrollView.autoScrollDelay); // come back later to check again
		}
	}
	
}
