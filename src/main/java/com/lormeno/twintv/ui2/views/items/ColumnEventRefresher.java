/*
 * Runnable that refreshes its ColumnEventView's info, then asks that view to schedule the next
 * refresh.
 */
package com.lormeno.twintv.ui2.views.items;

final class ColumnEventRefresher implements Runnable {
	final ColumnEventView view;

	ColumnEventRefresher(ColumnEventView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.updateInfo();
		view.scheduleRefresh();
	}
}
