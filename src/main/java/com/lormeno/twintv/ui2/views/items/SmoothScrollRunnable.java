/*
 * Smooth-scrolls a VListCatalogView by dx and dy, then queues its updateRunnable again.
 */
package com.lormeno.twintv.ui2.views.items;

final class SmoothScrollRunnable implements Runnable {
    final VListCatalogView view;
    final int dx;
    final int dy;

    SmoothScrollRunnable(VListCatalogView verticallistcatalogview, int dx, int dy) {
        this.view = verticallistcatalogview;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final void run() {
        view.smoothScrollBy(dx, dy);
        // Removing pending callbacks first leaves at most one updateRunnable queued.
        view.removeCallbacks(view.updateRunnable);
        view.postDelayed(view.updateRunnable, dy);
    }
}
