package com.lormeno.twintv.ui2.views.items;

/**
 * Runnable that calls updateTitle on the given header view when run.
 */
final class HeaderRefreshTask implements Runnable {
    final HeaderView headerView;

    HeaderRefreshTask(HeaderView headerview) {
        this.headerView = headerview;
    }

    @Override
    public final void run() {
        headerView.updateTitle();
    }
}
