/*
 * Scrolls the list down one row by selecting the next first position, then reposts itself every
 * 250 ms until its callbacks are removed.
 */
package com.galsaren.dragndrop;

final class ScrollDownTask implements Runnable {
    final DragNDropListView listView;

    ScrollDownTask(DragNDropListView listView) {
        this.listView = listView;
    }

    @Override
    public final void run() {
        listView.setSelection(listView.getFirstVisiblePosition() + 1);
        listView.postDelayed(listView.scrollDownTask, 250L);
    }
}
