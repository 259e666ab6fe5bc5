/*
 * Runnable that asks the overview to update its back layout.
 */
package com.lormeno.twintv.application;

final class EpgOverviewRefresher implements Runnable {
    final EpgOverview epgOverview;

    EpgOverviewRefresher(EpgOverview epgOverview) {
        this.epgOverview = epgOverview;
    }

    @Override
    public final void run() {
        this.epgOverview.updateBackLayout();
    }
}
