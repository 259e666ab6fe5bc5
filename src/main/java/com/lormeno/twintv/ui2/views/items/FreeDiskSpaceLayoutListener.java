/*
 * Runs once after the first global layout. It copies quotaText's bounds within its parent into
 * freeDiskSpaceArea, redraws the view, detaches itself and shows the current quota.
 */
package com.lormeno.twintv.ui2.views.items;

import android.graphics.Rect;
import android.os.Build;
import android.view.ViewTreeObserver;

final class FreeDiskSpaceLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    final FreeDiskSpaceHeaderView view;

    FreeDiskSpaceLayoutListener(FreeDiskSpaceHeaderView headerview) {
        this.view = headerview;
    }

    @Override
    public final void onGlobalLayout() {
        view.freeDiskSpaceArea = new Rect(view.quotaText.getLeft(), view.quotaText.getTop(), view.quotaText.getRight(), view.quotaText.getBottom());
        view.invalidate();
        ViewTreeObserver viewtreeobserver = view.quotaText.getViewTreeObserver();
        // The listener removes itself, so later layouts do not reset the area;
        // removeGlobalOnLayoutListener is the name used before API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            viewtreeobserver.removeOnGlobalLayoutListener(this);
        } else {
            viewtreeobserver.removeGlobalOnLayoutListener(this);
        }
        FreeDiskSpaceHeaderView.refreshQuota(view);
    }
}
