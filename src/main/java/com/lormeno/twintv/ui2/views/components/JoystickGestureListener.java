/*
 * Turns touches on the joystick into direction and click events. A confirmed single tap reports
 * the joystick itself to its direction listener. A fling in landscape picks the dominant axis and
 * its sign, animates the joystick that way and reports the matching arrow child view. Both
 * callbacks read and drive the JoystickView passed in at construction.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.DisplayUtils;

/**
 * Detects fling and single-tap gestures on the joystick.
 */
final class JoystickGestureListener extends GestureDetector.SimpleOnGestureListener {
    final JoystickView joystick;

	/**
	 * We need the joystick so we can notify and modify it.
	 */
    private JoystickGestureListener(JoystickView owner) {
		joystick = owner;
    }
    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    JoystickGestureListener(JoystickView owner, byte unused) {
        this(owner);
	}
	
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent evt) {
		if (joystick.directionListener != null) {
			joystick.directionListener.onClick(joystick);
		}
		// The tap is consumed even when no direction listener is set.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent evt1, MotionEvent evt2, float velocityX, float velocityY) {
		boolean onfling = false;
		// GestureDetector gives velocities in pixels per second, so a fling must pass 500 px/s on
		// its main axis. With a margin of 0, any nonzero displacement in the right direction
		// counts.
		int threshold = 500; // minval to detect a fling
		int hangoffmargin = 0;

		// Outside landscape nothing is animated and false is returned.
		if (DisplayUtils.isLandscape()) {
			int deltaX = (int) Math.abs(evt1.getX() - evt2.getX());
			int deltaY = (int) Math.abs(evt1.getY() - evt2.getY());
			// Equal deltas fall through to the vertical tests. Example: a start x of 300, an end x
			// of 100, a deltaY of 20 and a velocityX of -900 give LEFT.
			if (deltaX > deltaY) {
				if (evt1.getX() - evt2.getX() > hangoffmargin && Math.abs(velocityX) > threshold) {
	
					joystick.animateFling(JoystickDirection.LEFT, velocityX);
					if (joystick.directionListener != null) {
						joystick.directionListener.onClick(joystick.findViewById(R.id.remote_joystick_left));
					}
					onfling = true;
				} else if (evt2.getX() - evt1.getX() > hangoffmargin && Math.abs(velocityX) > threshold) {
	
					joystick.animateFling(JoystickDirection.RIGHT, velocityX);
					if (joystick.directionListener != null) {
						joystick.directionListener.onClick(joystick.findViewById(R.id.remote_joystick_right));
					}
					onfling = true;
				}
			} else if (evt1.getY() - evt2.getY() > hangoffmargin && Math.abs(velocityY) > threshold) {
	
				joystick.animateFling(JoystickDirection.UP, velocityY);
				if (joystick.directionListener != null) {
					joystick.directionListener.onClick(joystick.findViewById(R.id.remote_joystick_up));
				}
				onfling = true;
			} else if (evt2.getY() - evt1.getY() > hangoffmargin && Math.abs(velocityY) > threshold) {
	
				joystick.animateFling(JoystickDirection.DOWN, velocityY);
				if (joystick.directionListener != null) {
					joystick.directionListener.onClick(joystick.findViewById(R.id.remote_joystick_down));
				}
				onfling = true;
			}
		}
		// This is also false when the dominant axis moved too slowly, so the detector treats the
		// gesture as unhandled.
		return onfling;
	}

}
