/*
 * Runnable that makes the held DetailedEventView update its details first and only then refresh
 * its display.
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailedEventReloader implements Runnable {

    final DetailedEventView view;

    DetailedEventReloader(DetailedEventView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.updateDetails();
        view.refreshView();
    }

}
