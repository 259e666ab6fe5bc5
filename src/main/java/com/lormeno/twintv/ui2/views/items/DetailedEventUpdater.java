/*
 * Runnable that brings the held DetailedEventView's details up to date and then redraws it, in
 * that order.
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailedEventUpdater implements Runnable {

    final DetailedEventView view;

    DetailedEventUpdater(DetailedEventView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.updateDetails();
        view.refreshView();
    }

}
