package com.lormeno.twintv.ui.views;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scroller that animates either a viscous scroll or a decelerating fling along the X axis,
 * clamping a fling to the given bounds.
 */
public final class FlingScroller {
	/**
	 * Create a FlingScroller with the specified context and using the default, viscous, Interpolator.
	 *
	 * @param context The context.
	 */
	public FlingScroller(Context context) {
		// Delegates to the private constructor; the byte argument only gives it a different
		// signature.
		this(context, (byte) 0);
	}

	private int mode;

	private int startX;
	private int startY;
	private int finalX;
	private int finalY;

	private int minX;
	private int maxX;
	private int minY;
	private int maxY;

	private int currX;
	private int currY;
	private long startTime;
	private int duration;
	private float deltaX;
	private float deltaY;
	private float viscousScale;
	private float viscousNormalizer;
	private float durationReciprocal;
	private float velocity;
	private float velocityXFactor = 0;
	private float velocityYFactor = 1;

	private boolean finished = true;

	private Interpolator interpolator = null;
	private final float gravity;

	/**
	 * Gravity is the constant deceleration used by fling, in pixels per second squared. It is
	 * computed once, so a density change after construction is not picked up.
	 */
	private FlingScroller(Context context, byte unused) {
		// earth gravity in inches per second squared, converted to pixels and scaled by the scroll friction
		gravity = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * ViewConfiguration.getScrollFriction();
	}

	/**
	 * Returns whether the scroller has finished scrolling.
	 *
	 * @return True if the scroller has finished scrolling, false otherwise.
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Stops the animation without moving the scroller to the final position.
	 */
	public final void abortAnimation() {
		finished = true;
	}

	/**
	 * Returns the current X offset in the scroll.
	 *
	 * @return The new X offset as an absolute distance from the origin.
	 */
	public final int getCurrX() {
		return currX;
	}

	/**
	 * Returns the final X offset in the scroll.
	 *
	 * @return The final X offset as an absolute distance from the origin.
	 */
	public final int getFinalX() {
		return finalX;
	}

	/**
	 * Call this when you want to know the new location. Updates the current
	 * position and returns false only if the scroll had already finished.
	 */
	public final boolean computeScrollOffset() {
		if (finished) {
			return false;
		}

		// The mode switch only runs while this is below duration. Otherwise the position jumps
		// straight to the final values.
		int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

		if (timePassed < duration) {
			switch (mode) {
				case 0:
					// sc runs from 0 towards 1 over the duration; for example, 250 ms of 500 gives
					// 0.5 before the curve is applied.
					float sc = timePassed * durationReciprocal;

					if (interpolator == null){
						sc = viscousFluid(sc);
					} else {
						sc = interpolator.getInterpolation(sc);
					}

					currX = startX + Math.round(sc * deltaX);
					currY = startY + Math.round(sc * deltaY);

					// Matching both end values finishes the scroll before duration elapses.
					if (currX == finalX && currY == finalY){
						finished = true;
					}
					break;

				case 1:
					float timePassedSeconds = timePassed / 1000f;
					// Constant deceleration gives d = v*t - g*t²/2, which peaks at t = v/g. That
					// is the duration set in fling.
					float distance = velocity * timePassedSeconds - (gravity * timePassedSeconds * timePassedSeconds / 2);

					// Clamping each step keeps the position inside [minX, maxX], since the
					// unclamped curve can run past the pinned final position.
					currX = startX + Math.round(distance * velocityXFactor);
					currX = Math.min(currX, maxX);
					currX = Math.max(currX, minX);

					currY = startY + Math.round(distance * velocityYFactor);
					currY = Math.min(currY, maxY);
					currY = Math.max(currY, minY);

					if (currX == finalX && currY == finalY){
						finished = true;
					}

					break;
			}
		} else {
			// Landing exactly on the final values means rounding never leaves the scroll a pixel
			// short.
			currX = finalX;
			currY = finalY;
			finished = true;
		}

		// Returns true on the step that finishes, so the caller lays out the final position once
		// more.
		return true;
	}

	/**
	 * Start scrolling based on a scroll gesture and animate along a curve.
	 *
	 * @param startX  Starting horizontal scroll offset in pixels. Positive
	 *                numbers will scroll the content to the left.
	 * @param distance X distance to travel.
	 */
	public final void startScroll(int startX, int distance) {
		// Mode 0 is the timed viscous scroll. Only X moves, over a fixed 500 ms.
		mode = 0;
		finished = false;
		duration = 500;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = 0;
		finalX = startX + distance;
		finalY = 0;
		deltaX = distance;
		deltaY = 0f;
		durationReciprocal = 1f / duration;
		// This controls the viscous fluid effect (how much of it)
		viscousScale = 8f;
		// must be set to 1.0 (used in viscousFluid())
		viscousNormalizer = 1f;
		// compute the viscousNormalizer
		viscousNormalizer = 1f / viscousFluid(1);
	}

	/**
	 * Start scrolling based on a fling gesture. The distance travelled will
	 * depend on the initial velocity of the fling.
	 *
	 * @param startX   Starting point of the scroll (X)
	 * @param velocityX Initial velocity of the fling (X) measured in pixels per
	 *                  second.
	 * @param maxX 	   Maximum X offset the fling may reach
	 */
	public final void fling(int startX, int velocityX, int maxX) {
		mode = 1;
		finished = false;
		// The hypotenuse with 0 is just the absolute X velocity.
		float velocity = (float) Math.hypot(velocityX, 0);

		this.velocity = velocity;
		// The time to decelerate to zero is v/g seconds; for example, g = 1000 px/s² and v = 2000
		// px/s give 2000 ms.
		duration = (int) ((velocity * 1000) / gravity); // msecs
		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = 0;

		// This is ±1 and carries the direction. At zero velocity it defaults to 1, but the
		// distance is 0 anyway.
		velocityXFactor = (velocity == 0) ? 1 : velocityX / velocity;
		velocityYFactor = (velocity == 0) ? 1 : 0 / velocity;

		// The stopping distance is v²/(2g); the same numbers give 2000 px.
		int totalDistance = (int) ((velocity * velocity) / (2 * gravity));

		// The lower bound is always 0, and Y is held at 0 for flings.
		this.minX = 0;
		this.maxX = maxX;
		this.minY = 0;
		this.maxY = 0;

		finalX = startX + Math.round(totalDistance * velocityXFactor);
		// Pin to minX <= finalX <= maxX
		finalX = Math.min(finalX, this.maxX);
		finalX = Math.max(finalX, this.minX);

		finalY = Math.round(totalDistance * velocityYFactor);
		finalY += 0;
		finalY = Math.min(finalY, this.maxY);
		finalY = Math.max(finalY, this.minY);
	}

	// Viscous fluid curve, scaled by viscousNormalizer
	private float viscousFluid(float x)
	{
		float y = viscousScale * x;

		// At y = 1 both branches give 1/e, so the curve is continuous.
		if (y < 1f){
			y -= 1f - (float) Math.exp(-y);
		} else {
			float start = 0.36787945f; // 1 / e
			y = 1f - (float) Math.exp(1f - y);
			y = start + y * (1f - start);
		}

		// With viscousNormalizer = 1 / viscousFluid(1), the result at x = 1 is exactly 1, so the
		// scroll ends on deltaX.
		return y * viscousNormalizer;
	}
}
