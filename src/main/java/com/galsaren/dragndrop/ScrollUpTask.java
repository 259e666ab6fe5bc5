/*
 * Scrolls the list up one row by selecting the previous first position, then reposts itself every
 * 250 ms until its callbacks are removed.
 */
package com.galsaren.dragndrop;

final class ScrollUpTask implements Runnable {
    final DragNDropListView listView;

    ScrollUpTask(DragNDropListView listView) {
        this.listView = listView;
    }

    @Override
    public final void run() {
        listView.setSelection(listView.getFirstVisiblePosition() - 1);
        listView.postDelayed(listView.scrollUpTask, 250L);
    }
}
