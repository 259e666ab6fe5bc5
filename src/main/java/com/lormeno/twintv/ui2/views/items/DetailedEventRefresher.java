/*
 * Runnable that, when run, has the held DetailedEventView recompute its details and then redraw
 * itself.
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailedEventRefresher implements Runnable {

    final DetailedEventView view;

    DetailedEventRefresher(DetailedEventView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.updateDetails();
        view.refreshView();
    }

}
