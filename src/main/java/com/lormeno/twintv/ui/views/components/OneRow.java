/*
 * A RelativeLayout whose measure specs are always made exact. A width that is not exact becomes
 * the screen width. A height that is not exact comes from setRowHeight, else from the spec size,
 * else from the first ancestor with a positive height.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.twintv.ui.layout.DisplayUtils;

public class OneRow extends RelativeLayout {

    public OneRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Once rowHeight is positive, it is kept for every later measure. Only setRowHeight changes
     * it, even if the parent's height changes.
     */
    int rowHeight;

    public final void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);
        if (width_mode != MeasureSpec.EXACTLY)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY);
        if (height_mode != MeasureSpec.EXACTLY) {
            // For example, with no row height set and an AT_MOST spec of 300, the row becomes
            // exactly 300 tall. With a spec of 0, the ancestor walk decides.
            if (rowHeight <= 0)
            {
                rowHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            Object parent = getParent();
            while (parent != null && parent instanceof View && rowHeight <= 0) {
                rowHeight = ((View) parent).getHeight();
                parent = ((View) parent).getParent();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
