/*
 * Finishes a circle's move animation by turning the animated offset into a real margin change. On
 * start the target is hidden. On end the animation is cleared, leftMargin and topMargin grow by
 * xDelta and yDelta, the target is shown again and the joystick's grandparent is redrawn. For the
 * second circle from the outside, a JoystickMoveEndTask is posted 20 ms later, except for CENTER
 * moves.
 */
package com.lormeno.twintv.ui2.views.components;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Detects the move animation has ended so the margin can be changed.
 */
final class JoystickMoveListener implements Animation.AnimationListener {
	final JoystickView joystick;
	final View target;
	final int xDelta;
	final int yDelta;
	final ViewGroup.MarginLayoutParams layoutParams;
	final int index;
	final JoystickDirection direction;
	final float scale;
	/**
	 * Set while this listener clears the animation itself, so an end callback raised during that
	 * clear only resets the flag and returns.
	 */
	boolean busy;

    JoystickMoveListener(JoystickView owner, View target, int xDelta, int yDelta, ViewGroup.MarginLayoutParams layoutParams, final int index, final JoystickDirection direction, float scale) {
        joystick = owner;
		this.target = target;
		this.xDelta = xDelta;
		this.yDelta = yDelta;
		this.layoutParams = layoutParams;
		this.index = index;
		this.direction = direction;
		this.scale = scale;
	}
	
	@Override	
	public final void onAnimationStart(final Animation animation) {
		target.setVisibility(View.INVISIBLE);
	}
	
	@Override	
	public final void onAnimationRepeat(final Animation animation) {}
	
	@Override	
	public final void onAnimationEnd(final Animation animation) {
		if (busy) {
			busy = false;
			return;
		}

		float[] mMatrixValues = new float[9];

		Transformation animationMatrix = new Transformation();
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), animationMatrix);
		Matrix m = animationMatrix.getMatrix();
		m.getValues(mMatrixValues);

		float transX = xDelta;
		float transY = yDelta;

		// This must be set before clearAnimation, or a nested end callback would shift the margins
		// a second time.
		busy = true;
		target.clearAnimation();

		// The expression reduces to xDelta, so the view ends at its start margin plus the delta.
		// For example, a leftMargin of 40 and an xDelta of 25 give 65.
		layoutParams.leftMargin += xDelta - (xDelta - (int) transX);
		layoutParams.topMargin += yDelta - (yDelta - (int) transY);

		target.setLayoutParams(layoutParams);
		target.setVisibility(View.VISIBLE);

		((View) joystick.getParent().getParent()).invalidate();
		// With five circles, this matches index 3.
		if (index == (joystick.circles.length - 2) && direction != JoystickDirection.CENTER) { // the second from the outside
			joystick.postDelayed(new JoystickMoveEndTask(this), 20);
		}

	}
	
}
