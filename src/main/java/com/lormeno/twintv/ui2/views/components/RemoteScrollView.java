/*
 * Vertical scroller that replaces momentum scrolling with jumps to its top or bottom and hands
 * touches to a JoystickView while joystickActive is set. The static helpers build drag-line, part
 * and column containers sized from this view's current width, height and widthRatio, so they only
 * produce useful sizes once the view has been laid out. Each scroll change is debounced into a
 * ScrollEndTask, lifting a scrolling touch schedules a ScrollToEdgeTask, and in landscape a fling
 * also switches the numeric row's ViewSwitcher.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;

public class RemoteScrollView extends ScrollView {
    /**
     * Scroll position captured by startAutoScroll just before the auto scroll task is posted.
     */
    int scrollAnchor;
    int dragMargin;
    int dragLineHeight;
    int buttonSize;
    /**
     * Fraction of the width that the portrait size formulas multiply by 4 or 8: 10/64 on small
     * screens and 19/256 otherwise.
     */
    float widthRatio;
    LinearLayout contentLayout;
    /**
     * Delay in ms before the auto scroll task runs.
     */
    int autoScrollDelay = 100;
    /**
     * Cleared on every scroll change.
     */
    boolean scrollLocked = false;
    JoystickView joystick;
    // the y position of the last down touch
    int touchStartY = -1;
    /**
     * Set by onJoystickTouch for any action other than ACTION_UP and cleared when a touch lifts;
     * while it is set, touches go to the joystick instead of scrolling.
     */
    boolean joystickActive;
    private Runnable scrollEndTask;

    /**
     * In portrait with fillHeight, the container gets the height left after twice the drag line
     * width, dragMargin and 35 dp: a width of 720, a ratio of 19/256 and a height of 1200 at
     * density 1 give a 213 px line and 1200 - 427 - 15 - 35 = 723. The parent's height is read, so
     * the view must already be attached.
     */
    static View createDragLine(RemoteScrollView view, boolean fillHeight, int width) {
        String createDrag = "CREATEDRAG: getHeight: " + view.getHeight() + " getParentHeight: "
                + ((View) view.getParent()).getHeight();
        RelativeLayout layout = new RelativeLayout(view.getContext());
        layout.setGravity(Gravity.CENTER);
        ImageView dragLine = new ImageView(view.getContext());
        if (DisplayUtils.isLandscape()) {
            dragLine.setLayoutParams(new FrameLayout.LayoutParams(view.buttonSize * 8, view.dragLineHeight));
            layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.scaleByDensity(10)));
        } else {
            dragLine.setLayoutParams(new FrameLayout.LayoutParams((int) (view.getWidth() * view.widthRatio * 4.0f), view.dragLineHeight));
            if (fillHeight) {
                layout.setLayoutParams(new RelativeLayout.LayoutParams(width,
                        view.getHeight() - (int) (view.getWidth() * view.widthRatio * 8.0f) - view.dragMargin
                        - DisplayUtils.scaleByDensity(35)));
            } else {
                layout.setLayoutParams(new RelativeLayout.LayoutParams(width, DisplayUtils.scaleByDensity(10)));
            }
        }
        dragLine.setBackgroundResource(R.drawable.dragline);
        layout.addView(dragLine);
        return layout;
    }

    /**
     * In portrait the height is what remains after the drag line width, dragMargin and 35 dp; in
     * landscape it is the height minus the screen width times widthRatio and the drag line height.
     */
    static LinearLayout createRemotePartLayout(RemoteScrollView view) {
        LinearLayout layout = new LinearLayout(view.getContext());
        if (DisplayUtils.isLandscape()) {
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    view.getHeight() - (int) (DisplayUtils.getScreenWidth() * view.widthRatio) - view.dragLineHeight));
        } else {
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    view.getHeight()
                    - (int) (view.getWidth() * view.widthRatio * 4.0f + view.dragMargin + DisplayUtils.scaleByDensity(35))));
        }
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    static LinearLayout createColumnLayout(RemoteScrollView view, int width, int height) {
        LinearLayout layout = new LinearLayout(view.getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * Never consumes the event; it only records whether a joystick touch is in progress.
     */
    static boolean onJoystickTouch(RemoteScrollView view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.joystickActive = false;
        } else {
            view.joystickActive = true;
        }
        return false;
    }

    static boolean isLandscape() {
        return DisplayUtils.isLandscape();
    }

    public RemoteScrollView(Context context) {
        super(context);
        initView();
    }

    public RemoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        if (!DisplayUtils.isNormalScreenOrLarger()) {
            widthRatio = 10f / 64f;
        } else {
            widthRatio = 19f / 256f;
        }
        buttonSize = getContext().getResources().getDimensionPixelSize(R.dimen.remote_button_normal_size);
        dragLineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.remote_dragline_height);
        dragMargin = DisplayUtils.scaleByDensity(15);

        // Over-scroll modes exist from API level 9.
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }
        this.setVerticalFadingEdgeEnabled(false);
        this.setHorizontalFadingEdgeEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (!DisplayUtils.isLandscape()) {
            RtlLayout.setMirroredPadding(contentLayout, 0, 0, 0, dragMargin);
        }
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);

        getViewTreeObserver().addOnGlobalLayoutListener(new RemoteScrollLayoutListener(this));
    }

    private int getOneRemotePartHeight() {
        // Portrait gives 4 buttons plus whatever height exceeds 8 buttons, e.g. a button of 100
        // and a height of 1000 give 400 + 200 = 600; landscape gives 4 buttons plus 10 dp.
        return DisplayUtils.isLandscape() ? 4 * buttonSize + DisplayUtils.scaleByDensity(10) : 4 * buttonSize + ((getHeight() - 8 * buttonSize) / 1);
    }

    Runnable autoScrollTask;

    /**
     * Posts whatever autoScrollTask holds at call time, to run after autoScrollDelay ms.
     */
    public final void startAutoScroll() {
        scrollAnchor = getScrollY();
        postDelayed(autoScrollTask, autoScrollDelay);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each change cancels the pending end task and unlocks scrolling, so ScrollEndTask runs
        // only after scrolling pauses.
        removeCallbacks(scrollEndTask);
        scrollLocked = false;

        super.onScrollChanged(l, t, oldl, oldt);

        // Created once and reused, so removeCallbacks can find the pending instance.
        if (scrollEndTask == null) {
            scrollEndTask = new ScrollEndTask(this);
        }
        // runs once no scroll has occurred for 100 ms
        postDelayed(scrollEndTask, 100);
    }

    @Override
    public void fling(int velocityY) {
        // Momentum scrolling is replaced: flings of 250 or less do nothing, and faster ones scroll
        // smoothly to the bottom or top; smoothScrollTo clamps 10000000 to the maximum scroll.
        if (Math.abs(velocityY) > 250) {
            if (velocityY > 0) {
                String flingLog = "FLING: scrollY: " + this.getScrollY() + " result: " + (this.getScrollY() + (getOneRemotePartHeight() - getScrollY() % getOneRemotePartHeight()));
                if (!DisplayUtils.isLandscape()) {
                    smoothScrollTo(0, 10000000);
                } else {
                    smoothScrollTo(0, 10000000);
                    // In landscape, a fling toward the bottom shows child 0 of the numeric row
                    // switcher and one toward the top shows child 1; the checks avoid setting the
                    // child that is already shown.
                    ViewSwitcher row = ((ViewSwitcher) contentLayout.findViewById(R.id.remote_numeric_row1));
                    if (row.getDisplayedChild() != 0) {
                        row.setDisplayedChild(0);
                    }
                }
            } else {
                String flingLog = "FLING: scrollY: " + getScrollY() + " result: " + (getScrollY() - (getOneRemotePartHeight() - getScrollY() % getOneRemotePartHeight()));
                if (!DisplayUtils.isLandscape()) {
                    smoothScrollTo(0, 0);
                } else {
                    smoothScrollTo(0, 0);
                    ViewSwitcher row = ((ViewSwitcher) contentLayout.findViewById(R.id.remote_numeric_row1));
                    if (row.getDisplayedChild() != 1) {
                        row.setDisplayedChild(1);
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the joystick is active, every event is also forwarded to it, including events
        // bound for children, so joystick must be set by then.
        if (joystickActive) {
            joystick.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The action is compared unmasked, so only a plain single-pointer ACTION_DOWN is
                // recorded.
                touchStartY = (int) ev.getY();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // While the joystick is active, this view does not scroll and reports the event as
        // unhandled.
        if (joystickActive) {
            joystick.onTouchEvent(ev);
        } else {
            result = super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!joystickActive) {
                    // ScrollToEdgeTask runs 100 ms after a scrolling touch lifts and receives the
                    // lifting event.
                    postDelayed(new ScrollToEdgeTask(this, ev), 100);
                }
                joystickActive = false;
                break;
        }
        return result;
    }
}
