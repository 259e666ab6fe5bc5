/*
 * Runnable that refreshes a ColumnEventView, updating its info first and then its action.
 */
package com.lormeno.twintv.ui2.views.items;

final class ColumnEventRefreshRunnable implements Runnable {
    final ColumnEventView view;

    ColumnEventRefreshRunnable(ColumnEventView columneventview) {
        this.view = columneventview;
    }

    @Override
    public final void run() {
        view.updateInfo();
        view.updateAction();
    }
}
