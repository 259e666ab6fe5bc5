/*
 * Draws a joystick as a stack of circles: the innermost comes from the inflated remote_joystick
 * layout, and five shaded ovals of growing size surround it. Drags are applied as margin changes,
 * with each circle following the finger by a smaller fraction, while a GestureDetector handles
 * flings and animateFling slides the circles toward an edge or back to the rest position. When the
 * inner circle reaches an edge during a drag, the listener given through setOnClickListener is
 * called with the matching arrow view found by id. The view starts invisible and registers a
 * global layout listener while being constructed.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.DisplayUtils;

public class JoystickView extends RelativeLayout {
    /**
     * circles[0] is the inflated inner view; indexes 1 to 5 are ovals that grow with the index.
     * Touch handling and animateFling only move indexes 0 to 4.
     */
    View[] circles;
    /**
     * Per-circle raw screen position and margins captured on ACTION_DOWN; ACTION_MOVE offsets are
     * measured from these.
     */
    private Point[] touchOrigins;
    private Point[] startMargins;
    private int minCircleSize;
    private int circleIncrement;
    View.OnClickListener directionListener;
    private GestureDetector gestureDetector;
    /**
     * Fraction of this view's height at which circle centers rest when recentered or held to the
     * horizontal axis.
     */
    float centerRatio;
    /**
     * Set when the GestureDetector consumes an event, so the following ACTION_UP skips its own
     * immediate recentering; cleared on ACTION_DOWN.
     */
    private boolean wasFlung;

    public JoystickView(Context context) {
        super(context);
        initViews();
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        this.setVisibility(View.INVISIBLE);
        // Drags can push circles beyond this view's bounds through their margins, so clipping of
        // children is turned off to keep them drawn.
        this.setClipChildren(false);
        setTag("ok");
        if (DisplayUtils.isNormalScreenOrLarger()) {
            centerRatio = 0.35f;
        } else {
            centerRatio = 0.5f;
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new JoystickLayoutListener(this));

        // The inflated content is added before the ovals, so it is child 0 and becomes circles[0]
        // below.
        inflate(getContext(), R.layout.remote_joystick, this);
        circles = new View[6];
        circleIncrement = getResources().getDimensionPixelSize(R.dimen.remote_joystick_circleincreaser);
        minCircleSize = getResources().getDimensionPixelSize(R.dimen.remote_button_normal_size_4times);
        // Builds the ovals from index 5 down to 1, so smaller ones are added later and drawn on
        // top. The size is minCircleSize + i * circleIncrement, and the gray level is (6 - i) *
        // 255 / 6, from 42 for index 5 to 212 for index 1.
        for (int i = circles.length - 1; i > 0; i--) {
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            shape.getPaint().setColor(Color.rgb((circles.length - i) * 255 / circles.length, (circles.length - i) * 255 / circles.length, (circles.length - i) * 255 / circles.length));
            circles[i] = new View(getContext());
            MarginLayoutParams params = new MarginLayoutParams(minCircleSize + i * circleIncrement, minCircleSize + i * circleIncrement);
            circles[i].setMinimumWidth(params.width);
            circles[i].setMinimumHeight(params.height);
            circles[i].setLayoutParams(params);
            circles[i].setBackgroundDrawable(shape);
            addView(circles[i]);
        }
        circles[0] = this.getChildAt(0);
        // Raises the inflated inner view above the ovals that were added after it.
        circles[0].bringToFront();

        touchOrigins = new Point[circles.length];
        startMargins = new Point[circles.length];

        gestureDetector = new GestureDetector(getContext(), new JoystickGestureListener(this, (byte) 0));
    }

    // moves the joystick back to the center
    private Runnable recenterTask = new Runnable() {
        @Override
        public void run() {
            animateFling(JoystickDirection.CENTER, 2000f);
        }
    };


    /**
     * Unmasked action of the latest touch event, including any pointer-index bits.
     */
    int lastAction;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastAction = event.getAction();
        // Events the detector consumes skip the drag handling below and mark the gesture as a
        // fling.
        if (gestureDetector.onTouchEvent(event)) {
            wasFlung = true;
            return true;
        }
        // Raw coordinates are relative to the screen, so drag offsets stay stable while the
        // circles themselves move.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        for (int i = 0; i < circles.length - 1; i++) {
            View circle = circles[i];
            MarginLayoutParams lParams = (MarginLayoutParams) circle.getLayoutParams();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels any fling still running on this circle before its
                    // margins are captured.
                    if (circle.getAnimation() != null) {
                        if (!circle.getAnimation().hasEnded()) {
                            circle.getAnimation().cancel();
                        }
                    }
                    startMargins[i] = new Point(lParams.leftMargin, lParams.topMargin);
                    touchOrigins[i] = new Point(X, Y);
                    wasFlung = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // Immediate recentering is skipped after a detected fling; recenterTask is
                    // still rescheduled, and removeCallbacks keeps a single pending instance that
                    // runs 1000 ms later.
                    if (!wasFlung) {
                        animateFling(JoystickDirection.CENTER, 2000f);
                    }
                    removeCallbacks(recenterTask);
                    postDelayed(recenterTask, 1000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        String joystickActionMove = "JOYSTICKLAYOUT_ACTION_MOVE: _yDelta: " + startMargins[i].y + " Y: " + Y + " originalPosition[0]: " + touchOrigins[i].y;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Inner circles follow the finger more closely: the multiplier is 1 for circle
                    // 0, 0.8 for circle 1 and 0.2 for circle 4, so a 100 px drag to the right
                    // moves them 100, 80 and 20 px.
                    double multiplier = (double) (circles.length - i - 1) / (circles.length - 1);

                    int leftMargin = (int) (startMargins[i].x + (multiplier * (X - touchOrigins[i].x)));
                    // Only the inner circle produces direction events. Each edge flag makes a
                    // direction fire once on reaching that edge and re-arms it only after leaving.
                    // Left and right use the margins from the previous move; top and bottom
                    // compare screen positions with the parent's bounds.
                    if (i == 0) {
                        if (lParams.leftMargin <= 0) {
                            if (directionListener != null && !atLeftEdge) {
                                directionListener.onClick(findViewById(R.id.remote_joystick_left));
                            }
                            atLeftEdge = true;
                        } else {
                            atLeftEdge = false;
                        }
                        if (lParams.leftMargin >= getWidth() - circles[0].getWidth()) {
                            if (directionListener != null && !atRightEdge) {
                                directionListener.onClick(findViewById(R.id.remote_joystick_right));
                            }
                            atRightEdge = true;
                        } else {
                            atRightEdge = false;
                        }
                        int[] parentLoc = new int[2];
                        ((View) getParent()).getLocationOnScreen(parentLoc);
                        int[] circleLoc = new int[2];
                        circles[0].getLocationOnScreen(circleLoc);

                        if (circleLoc[1] <= parentLoc[1]) {
                            if (directionListener != null && !atTopEdge)
                                directionListener.onClick(findViewById(R.id.remote_joystick_up));
                            atTopEdge = true;
                        } else {
                            atTopEdge = false;
                        }
                        if (circleLoc[1] + circles[0].getHeight() >= parentLoc[1] + ((View) getParent()).getHeight()) {
                            if (directionListener != null && !atBottomEdge)
                                directionListener.onClick(findViewById(R.id.remote_joystick_down));
                            atBottomEdge = true;
                        } else {
                            atBottomEdge = false;
                        }
                    }
                    int topMargin = (int) (startMargins[i].y + (multiplier * (Y - touchOrigins[i].y)));
                    // keep the circle on the axis of the larger movement
                    if (Math.abs(leftMargin - startMargins[i].x) > Math.abs(topMargin - startMargins[i].y)) {
                        topMargin = (int) (getHeight() * centerRatio - circles[i].getWidth() / 2);

                    } else {
                        leftMargin = getWidth() / 2 - circles[i].getHeight() / 2;
                    }
                    lParams.leftMargin = leftMargin;

                    lParams.topMargin = topMargin;
                    // Large negative right and bottom margins let the RelativeLayout keep the
                    // circle at full size when its left or top margin pushes it past the far edge.
                    lParams.rightMargin = -2500;
                    lParams.bottomMargin = -2500;
                    circle.setLayoutParams(lParams);
                    break;

            }
        }

        return true;
    }

    private boolean atLeftEdge = false;
    private boolean atRightEdge = false;
    private boolean atTopEdge = false;
    private boolean atBottomEdge = false;


    /**
     * Holds the most recent animation created; each circle still gets its own instance.
     */
    private TranslateAnimation flingAnimation = null;

    /**
     * Starts a 200 ms TranslateAnimation on each of circles 0 to 4 and attaches a
     * JoystickMoveListener carrying that circle's delta, params, index, direction and velocity. UP
     * and DOWN center a circle horizontally and shift it by the multiplier times the inner
     * circle's distance to that edge; LEFT and RIGHT do the same horizontally and return it to the
     * centerRatio row; CENTER aims at the rest position.
     */
    final synchronized void animateFling(JoystickDirection direction, float velocity) {
        long duration = 0;

        for (int i = 0; i < circles.length - 1; i++) {
            double multiplier = (double) (circles.length - i - 1) / (circles.length - 1);
            View circle = circles[i];
            MarginLayoutParams lParams = (MarginLayoutParams) circle.getLayoutParams();
            int[] location = new int[2];
            circle.getLocationOnScreen(location);
            int xDelta = 0;
            int yDelta = 0;
            switch (direction) {
                case CENTER:
                    xDelta = getWidth() / 2 - circle.getHeight() / 2 - circle.getLeft();
                    yDelta = (int) (getHeight() * centerRatio - circle.getHeight() / 2 - circle.getTop());
                    break;
                case UP:
                    xDelta = getWidth() /2 - circle.getLeft() - circle.getWidth() / 2;
                    yDelta = (int) (multiplier * (-circles[0].getTop()));
                    break;
                case DOWN:
                    xDelta = getWidth() /2 - circle.getLeft() - circle.getWidth() / 2;
                    yDelta = (int) (multiplier * ((getHeight() - circles[0].getBottom())));
                    break;
                case LEFT:
                    xDelta = (int) (multiplier * (-circles[0].getLeft()));
                    yDelta = (int) (getHeight() * centerRatio - circle.getHeight() / 2 - circle.getTop());
                    break;
                case RIGHT:
                    xDelta = (int) (multiplier * ((getWidth() - circles[0].getRight())));
                    yDelta = (int) (getHeight() * centerRatio - circle.getHeight() / 2 - circle.getTop());
                    break;
            }
            // The first circle already at its target ends the loop, so the circles further out are
            // left where they are for this call.
            if (xDelta != 0 || yDelta != 0) {
                flingAnimation = new TranslateAnimation(0, xDelta, 0, yDelta);
                if (duration == 0) {
                    duration = (long) ((Math.max(Math.abs(xDelta), Math.abs(yDelta)) / Math.abs(velocity)) * 1000);
                }
                flingAnimation.setDuration(200);
                flingAnimation.setAnimationListener(new JoystickMoveListener(this, circle, xDelta, yDelta, lParams, i, direction, velocity));
                circle.startAnimation(flingAnimation);
            } else {
                break;
            }
        }
    }

    /**
     * Stores the listener as the direction listener instead of registering a click listener; it
     * receives the arrow views on edge hits, and taps on this view do not reach it through this
     * method.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        directionListener = listener;
    }
}
