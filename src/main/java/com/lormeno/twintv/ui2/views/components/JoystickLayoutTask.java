/*
 * Places every joystick circle once the joystick has a size, then shows the joystick. Each circle
 * is centred horizontally, and its centre sits at centerRatio of the joystick height; the circle's
 * width sets both offsets. Example: a 400×600 joystick, a centerRatio of 0.5 and a circle width of
 * 100 give left 150 and top 250.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.ui.layout.RtlLayout;

/**
 * Positions the joystick circles once the joystick has been laid out, then shows the joystick.
 */
final class JoystickLayoutTask implements Runnable {
    final JoystickLayoutListener listener;

    JoystickLayoutTask(JoystickLayoutListener listener) {
        this.listener = listener;
    }
	
	@Override	
	public final void run() {
		ViewGroup.MarginLayoutParams lp;
		for (int i = 0; i < listener.joystick.circles.length; i++) {
			lp = (ViewGroup.MarginLayoutParams) listener.joystick.circles[i].getLayoutParams();
			RtlLayout.setMirroredMargins(lp, listener.joystick.getWidth() / 2 - listener.joystick.circles[i].getWidth() / 2, (int) (listener.joystick.getHeight() * listener.joystick.centerRatio) - listener.joystick.circles[i].getWidth() / 2, 0, 0);
			listener.joystick.circles[i].setLayoutParams(lp);
		}
		// The joystick is shown only after all circles are placed.
		listener.joystick.setVisibility(View.VISIBLE);
	}

}
