/*
 * Lays out five children as one full-width big item above a block of small items, sizing
 * everything from the parent view's width and height instead of the measure specs it receives.
 * onMeasure fixes this group's size and each child's size exactly, and onLayout places the
 * children using the same computeItemWidth and computeItemHeight formulas, so both must stay in
 * step. When both the large-screen and landscape flags are set, the small items form one row of
 * four 16:9 tiles; otherwise they form a two-by-two grid.
 */
package com.lormeno.twintv.ui2.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.ui.layout.DisplayUtils;

public class MyPromoLayout extends ViewGroup {

    /**
     * Both flags are read once at construction, and nothing in this class updates them afterwards.
     */
    private boolean useWideLayout = DisplayUtils.isLargeScreen();
    private boolean useCompactLayout = DisplayUtils.isLandscape();

    public MyPromoLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Expects at least five children: getChildAt returns null for a missing index, so fewer
        // children fail here, while any extra children are measured but never placed.
        View childZero = getChildAt(0);
        View childOne = getChildAt(1);
        View childTwo = getChildAt(2);
        View childThree = getChildAt(3);
        View childFour = getChildAt(4);

        int padding = DisplayUtils.scaleByDensity(4);

        // Row case: child one starts at x = padding, and each following tile is shifted by one
        // padding plus one small width. With a parent width of 1000 and a 4 px padding, the small
        // width is 245 and the tiles start at 4, 253, 502 and 751, the last one ending at 996.
        if (useWideLayout && useCompactLayout) {
            childZero.layout(0, 0, computeItemWidth(true), computeItemHeight(true));
            childOne.layout(padding, computeItemHeight(true), padding + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false));
            childTwo.layout(padding * 2 + computeItemWidth(false), computeItemHeight(true), padding * 2 + computeItemWidth(false) + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false));
            childThree.layout(padding * 3 + computeItemWidth(false) * 2, computeItemHeight(true), padding * 3 + computeItemWidth(false) * 2 + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false));
            childFour.layout(padding * 4 + computeItemWidth(false) * 3, computeItemHeight(true), padding * 4 + computeItemWidth(false) * 3 + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false));
        } else {
            // Grid case: children one and two form the row below the big item and children three
            // and four the row beneath it, each row starting at x = padding.
            childZero.layout(0, 0, computeItemWidth(true), computeItemHeight(true));
            childOne.layout(padding, computeItemHeight(true), padding + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false));
            childTwo.layout(padding * 2 + computeItemWidth(false), computeItemHeight(true), padding * 2 + computeItemWidth(false) + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false));
            childThree.layout(padding, computeItemHeight(true) + computeItemHeight(false), padding + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false) + computeItemHeight(false));
            childFour.layout(padding * 2 + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false), padding * 2 + computeItemWidth(false) + computeItemWidth(false), computeItemHeight(true) + computeItemHeight(false) + computeItemHeight(false));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored: the width is the parent's width, and the height is the
        // big item plus one small row in the row case or two small rows in the grid case.
        super.onMeasure(MeasureSpec.makeMeasureSpec(computeItemWidth(true), MeasureSpec.EXACTLY), useWideLayout && useCompactLayout ? MeasureSpec.makeMeasureSpec(computeItemHeight(true) + computeItemHeight(false), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(computeItemHeight(true) + computeItemHeight(false) * 2, MeasureSpec.EXACTLY));

        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(computeItemWidth(i == 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((computeItemHeight(i == 0)), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Get the parent's width.
     */
    private int getParentWidth() {
        // Casts the parent to View, so this layout must sit inside a View parent; before the
        // parent has been laid out, its size is 0.
        return (((View) this.getParent()).getWidth());
    }

    /**
     * Get the parent's height.
     */
    private int getParentHeight() {
        return (((View) this.getParent()).getHeight());
    }

    /**
     * Get the width of the big item or of a small item.
     * @return item width
     */
    private int computeItemWidth(boolean bigger) {
        int padding = DisplayUtils.scaleByDensity(4);
        // The small width divides what is left after the gaps: four tiles with five paddings in
        // the row case, two tiles with three paddings otherwise, e.g. (1000 - 12) / 2 = 494 for
        // the grid.
        return bigger ? getParentWidth() : useCompactLayout && useWideLayout ? ((getParentWidth() - padding * 5) / 4) : ((getParentWidth() - padding * 3) / 2);
    }

    /**
     * Get the height of the big item or of a small item.
     * @return item height
     */
    private int computeItemHeight(boolean bigger) {
        // Row case: the small height is the small width times 9/16 (245 gives 137), and the big
        // item takes the rest of the parent's height. Grid case: in landscape the big item is the
        // full parent height and a small one is half of it; otherwise they are half and a quarter,
        // e.g. 400 and 200 for a parent 800 tall.
        return useWideLayout && useCompactLayout ? bigger ? (getParentHeight() - computeItemWidth(false) * 9 / 16) : (computeItemWidth(false) * 9 / 16) : bigger ? (useCompactLayout ? getParentHeight() : getParentHeight() / 2) : (useCompactLayout ? getParentHeight() / 2 : getParentHeight() / 4);
    }

}
