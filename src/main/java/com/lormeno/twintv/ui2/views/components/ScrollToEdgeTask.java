package com.lormeno.twintv.ui2.views.components;

import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.R;

/**
 * task scheduler to scroll to the top or bottom edge of the scrollview
 */
final class ScrollToEdgeTask implements Runnable {
    final RemoteScrollView scrollView;
    final MotionEvent event;

    ScrollToEdgeTask(RemoteScrollView owner, MotionEvent event) {
        this.scrollView = owner;
        this.event = event;
    }

    @Override
    public final void run() {

		ViewSwitcher numericDisplay;
		
		if (scrollView.scrollLocked) {

			// -1 means no touch start was recorded; then nothing scrolls, but the reset below still
			// runs.
			if (scrollView.touchStartY != -1) {
				// when touchStartY > Yposition then you are swiping up, when < then you swiping down
				if (scrollView.touchStartY > event.getY()) { // swiping up
					if (!RemoteScrollView.isLandscape()) {
						// 1000000 exceeds any content height; smoothScrollTo clamps to the maximum
						// scroll, so this lands at the bottom.
						scrollView.smoothScrollTo(0, 1000000); // just go to the far bottom
					} else {
						scrollView.smoothScrollTo(0, 1000000); // just go to the far bottom
						numericDisplay = (ViewSwitcher) scrollView.contentLayout.findViewById(R.id.remote_numeric_row1);
						// In this branch the numeric row shows child 0 at the bottom and child 1
						// at the top. It is switched only when it differs.
						if (numericDisplay.getDisplayedChild() != 0) {
							numericDisplay.setDisplayedChild(0);
						}
					}
				} else { // swiping down
					if (!RemoteScrollView.isLandscape()) {
						scrollView.smoothScrollTo(0, 0); // just go to the far top
					} else {
						scrollView.smoothScrollTo(0, 0); // just go to the far top
						numericDisplay = (ViewSwitcher) scrollView.contentLayout.findViewById(R.id.remote_numeric_row1);
						if (numericDisplay.getDisplayedChild() != 1) {
							numericDisplay.setDisplayedChild(1);
						}
					}
				}
			}

			// one snap per touch: the next one needs a new ACTION_DOWN
			scrollView.touchStartY = -1;
		}

	}

}
