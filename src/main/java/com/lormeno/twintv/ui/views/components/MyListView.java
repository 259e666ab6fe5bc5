/*
 * A ListView that can snap its scroll position to whole rows after a touch scroll. It also forces
 * exact measure specs and releases nested lists in recycled rows. Scroll events reach
 * onScrollStateChanged through a PauseOnScrollListener that pauses image loading during flings but
 * not during plain scrolls. Recycled rows pass through onMovedToScrapHeap, which notifies any
 * EpgChannelView and detaches every MyHorizontalListView inside the row.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.lormeno.twintv.R;
import com.lormeno.twintv.ThemeAttrs;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

public class MyListView extends ListView implements AbsListView.OnScrollListener, AbsListView.RecyclerListener {

    /**
     * Read from the first attribute of ThemeAttrs.secondAttrStyleable, defaulting to off. In the
     * snap state fields, -1 means not yet set. The first snap fills them in, and later snaps
     * continue from them.
     */
    boolean snapEnabled = false;
    int lastScrollState = -1;
    int expectedScrollOffset = -1;
    int snapItemIndex = -1;


    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, ThemeAttrs.secondAttrStyleable);
        snapEnabled = a.getBoolean(0, false);
        a.recycle();
        // The listener forwards each callback to this view, so snapping still sees every state
        // change.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, this));
        setRecyclerListener(this);
        // set rendering colors
        final int ids[] = {0};
        // Looks up the platform's overscroll drawables by name and tints them with MULTIPLY. A
        // name that does not exist yields id 0 and is skipped.
        ids[0] = getResources().getIdentifier("overscroll_glow", "drawable", "android");
        for (int id : ids) {
            if (id != 0) {
                getResources().getDrawable(id).setColorFilter(getResources().getColor(R.color.overscroll_color),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }
        ids[0] = getResources().getIdentifier("overscroll_edge", "drawable", "android");
        for (int id : ids) {
            if (id != 0) {
                getResources().getDrawable(id).setColorFilter(getResources().getColor(R.color.overscroll_color),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }

        setFadingEdgeLength(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (snapEnabled) {
            // Snapping runs only when a touch scroll ends in idle or in a fling.
            if ((lastScrollState == SCROLL_STATE_TOUCH_SCROLL) && (scrollState == SCROLL_STATE_IDLE) || (lastScrollState == SCROLL_STATE_TOUCH_SCROLL) && (scrollState == SCROLL_STATE_FLING)) {
                // Every row is assumed to be as tall as the first visible child; all offsets are
                // multiples of that height.
                int childSize = getChildAt(0).getHeight();
                Rect rect = new Rect();
                View popupView = getChildAt(0);
                rect = new Rect();
                popupView.getDrawingRect(rect);
                this.offsetDescendantRectToMyCoords(getChildAt(0), rect);
                int firstVisible = getFirstVisiblePosition();

                // For example, with row height 100, first visible row 3 and a child top of -40,
                // the actual offset is 340 and the remainder is 40%. A top of -99 gives 99%, so
                // the next row counts as first.
                int actualScrollOffset = -rect.top + firstVisible * childSize;
                int remainder = 0;
                if (rect.top <= 0 && rect.top >= -childSize) {
                    remainder = Math.abs(rect.top * 100 / childSize);
                }
                if (remainder > 98) {
                    firstVisible++;
                }
                if (expectedScrollOffset == -1) {
                    expectedScrollOffset = firstVisible * childSize;
                }
                if (snapItemIndex == -1) {
                    snapItemIndex = firstVisible;
                }
                int autoCompensation = 0;
                // A fling, or a drift of more than 20% of a row, moves the snap target one row in
                // the drift's direction. For example, expected 300 and actual 340 is a drift of
                // 40, which is more than 20, so the target moves from row 3 to row 4. That gives
                // offset 400 and distance 60.
                if ((scrollState == SCROLL_STATE_FLING) || (Math.abs(actualScrollOffset - expectedScrollOffset) > childSize * 0.2)) {
                    autoCompensation = (int) Math.signum(actualScrollOffset - expectedScrollOffset);
                }
                int newSnapItemIndex = snapItemIndex + autoCompensation;
                int newScrollOffset = newSnapItemIndex * childSize;
                int distance = (int) (newScrollOffset - actualScrollOffset);
                // The duration in milliseconds scales with the distance relative to the screen
                // height, so 60 px on a 1080 px screen gives 55 ms.
                int duration = Math.abs(distance * 1000 / DisplayUtils.getScreenHeight());
                if (Math.abs(distance) > 1) {
                    this.post(new SmoothScrollRunnable(this, distance, duration));
                }
                // The target is stored even when no scroll was posted, so the next snap measures
                // drift against it.
                expectedScrollOffset = newScrollOffset;
                snapItemIndex = newSnapItemIndex;
            }
            // The previous state is tracked only while snapping is on.
            lastScrollState = scrollState;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width that is not exact becomes the screen width. A height that is not exact takes the
        // spec size, or, when that is 0, the first ancestor with a positive height. If none is
        // found, the height is 0.
        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);
        if (width_mode != MeasureSpec.EXACTLY)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY);
        if (height_mode != MeasureSpec.EXACTLY) {
            Object parent = getParent();
            int ownHeight = MeasureSpec.getSize(heightMeasureSpec);
            while (parent != null && parent instanceof View && ownHeight <= 0) {
                ownHeight = ((View) parent).getHeight();
                parent = ((View) parent).getParent();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ownHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Runs as a row leaves the screen for reuse, so the row's child views are told before the
        // row is rebound.
        EpgChannelView channel = (EpgChannelView) view.findViewById(R.id.epgchannelview);
        if (channel != null) {
            channel.onItemAction();
        }
        //release all horizontal lists in the recycled row
        detachHorizontalLists(view);
        MyHorizontalListView mhlv = (MyHorizontalListView) view.findViewById(R.id.row_horizontallistview);
        if (mhlv != null) {
            mhlv.clearAll();
        }
    }

    /**
     * Walks the view tree depth-first and stops descending at each MyHorizontalListView it
     * detaches.
     */
    private void detachHorizontalLists(View v) {
        if (v instanceof MyHorizontalListView) {
            ((MyHorizontalListView) v).onDetachedFromWindow();
        } else if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                detachHorizontalLists(child);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // If no page_listview view exists, null fails both instanceof checks and nothing is
        // detached.
        View pageView = findViewById(R.id.page_listview);
        detachHorizontalLists(pageView);
        super.onDetachedFromWindow();
    }
}
