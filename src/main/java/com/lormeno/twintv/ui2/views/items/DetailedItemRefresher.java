/*
 * Runnable that asks the held DetailedItemView to update its details, printing and swallowing any
 * exception so none leaves run().
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailedItemRefresher implements Runnable {

    final DetailedItemView view;

    DetailedItemRefresher(DetailedItemView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            view.updateDetails();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
