/*
 * Builds the remote's scrolling content once the scroll view has had its first layout and has a
 * known width. It creates the JoystickView with its click and touch listeners, then inflates the
 * menu and numeric pads. In portrait each pad gets its own column in contentLayout, with a drag
 * line between them; in landscape both share one horizontal row placed after a drag line.
 * Afterwards contentLayout is attached, the auto-scroll check and scroll touch listener are
 * installed, and the listener removes itself so this runs once.
 */
package com.lormeno.twintv.ui2.views.components;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.DisplayUtils;

/**
 * Builds the content of the remote scrollview after its first layout pass, then stops listening.
 */
final class RemoteScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RemoteScrollView scrollView;
    RemoteScrollLayoutListener(RemoteScrollView owner) {
        scrollView = owner;
    }

    @SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
			
		LinearLayout topRow;
		LinearLayout topRowNumeric;
		View rightSpacer;
		
        // This is true only below API 11; from API 11 on, children of topRow and contentLayout may
        // draw outside their bounds.
        boolean clipChildren = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);

		// The true branch lays the menu and numeric pads side by side in one horizontal row. The
		// false branch adds them as separate rows.
		if (!RemoteScrollView.isLandscape()) {
			// Portrait: the joystick row, menu column, drag line and numeric column are added to
			// contentLayout in that order.
			topRow = RemoteScrollView.createRemotePartLayout(scrollView);
			scrollView.joystick = new JoystickView(scrollView.getContext());
			// The context receives joystick clicks only if it implements View.OnClickListener.
			if (scrollView.getContext() instanceof View.OnClickListener) {
				scrollView.joystick.setOnClickListener((View.OnClickListener) scrollView.getContext());
			}
			// The joystick is sized to the full screen, not to the scroll view.
			scrollView.joystick.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
			View.OnTouchListener touchListener = new JoystickTouchListener(this);
			scrollView.joystick.setOnTouchListener(touchListener);

			topRow.addView(scrollView.joystick);
			topRow.setClipChildren(clipChildren);

			scrollView.contentLayout.addView(topRow);
			scrollView.contentLayout.setClipChildren(clipChildren);

			// The column width is four widthRatio steps of the scroll view width, and the menu
			// column is 35 dp taller. Example: a width of 1080 and a widthRatio of 0.1 give 432
			// wide by 432 plus 35 dp tall.
			topRow = RemoteScrollView.createColumnLayout(scrollView, (int) (scrollView.getWidth() * scrollView.widthRatio * 4), (int) (scrollView.getWidth() * scrollView.widthRatio * 4) + DisplayUtils.scaleByDensity(35));
			View remoteMenu = LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_menu, topRow);
			// Both spacers in the inflated menu are made visible here, in portrait only.
			remoteMenu.findViewById(R.id.remote_numeric_spacer1).setVisibility(View.VISIBLE);
			remoteMenu.findViewById(R.id.remote_numeric_spacer2).setVisibility(View.VISIBLE);
			scrollView.contentLayout.addView(topRow);

			rightSpacer = RemoteScrollView.createDragLine(scrollView, true, (int) (scrollView.getWidth() * scrollView.widthRatio * 4));
			scrollView.contentLayout.addView(rightSpacer);

			topRow = RemoteScrollView.createColumnLayout(scrollView, (int) (scrollView.getWidth() * scrollView.widthRatio * 4), (int) (scrollView.getWidth() * scrollView.widthRatio * 4));
			LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_numeric, topRow);
			scrollView.contentLayout.addView(topRow);

		} else {
			// Landscape: the joystick row comes first, then the drag line, then one horizontal row
			// holding the menu, a spacer and the numeric pad.
			topRow = RemoteScrollView.createRemotePartLayout(scrollView);
			scrollView.joystick = new JoystickView(scrollView.getContext());
			if (scrollView.getContext() instanceof View.OnClickListener) {
				scrollView.joystick.setOnClickListener((View.OnClickListener) scrollView.getContext());
			}
			scrollView.joystick.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
			View.OnTouchListener touchListener = new JoystickTouchListener(this);
			scrollView.joystick.setOnTouchListener(touchListener);

			topRow.addView(scrollView.joystick);
			topRow.setClipChildren(clipChildren);

			scrollView.contentLayout.addView(topRow);
			scrollView.contentLayout.setClipChildren(clipChildren);

			topRow = new LinearLayout(scrollView.getContext());
			// Sizes here come from the screen height. Example: a screen height of 1080, a
			// widthRatio of 0.1 and a width of 1920 give a spacer of 280, a row of 1144 by 432 and
			// a drag line of 928.
			topRow.setLayoutParams(new FrameLayout.LayoutParams((int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 8) + spacerWidth(), (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4)));
			topRow.setOrientation(LinearLayout.HORIZONTAL);

			rightSpacer = RemoteScrollView.createDragLine(scrollView, false, (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 6 + spacerWidth()));
			scrollView.contentLayout.addView(rightSpacer);

			topRowNumeric = RemoteScrollView.createColumnLayout(scrollView, (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4), (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4));
			LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_menu, topRowNumeric);
			topRow.addView(topRowNumeric);

			rightSpacer = new View(scrollView.getContext());
			rightSpacer.setLayoutParams(new FrameLayout.LayoutParams(spacerWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
			topRow.addView(rightSpacer);

			topRowNumeric = RemoteScrollView.createColumnLayout(scrollView, (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4), (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4));
			LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_numeric, topRowNumeric);
			topRow.addView(topRowNumeric);
			scrollView.contentLayout.addView(topRow);
		}

        // If this ran a second time, adding contentLayout again would throw because it already has
        // a parent; the removal below keeps it to one run.
        scrollView.addView(scrollView.contentLayout);

		// The checker gets this listener as its owner so it can reach scrollView.
		scrollView.autoScrollTask = new ScrollPositionChecker(this);
		
		View.OnTouchListener touchListener = new ScrollTouchListener(this);
		scrollView.setOnTouchListener(touchListener);

		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		// API 16 added removeOnGlobalLayoutListener; older versions have only the deprecated name,
		// so the warning is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			vto.removeOnGlobalLayoutListener(this);
		} else {
			vto.removeGlobalOnLayoutListener(this);
		}
		
	}

	private int spacerWidth() {
		// Reserves ten widthRatio steps of the screen height and splits what is left of the width
		// into thirds. Example: (1920 - 1080) / 3 = 280.
		return (int) ((scrollView.getWidth() - DisplayUtils.getScreenHeight() * scrollView.widthRatio * 10) / 3);
	}

}
