package com.lormeno.twintv.data2.handlers;

final class EnableTask implements Runnable {
	final IViewHandler handler;

	EnableTask(IViewHandler handler) {
		this.handler = handler;
	}

	/**
	 * Turns the handler's refreshing flag on; HourlyTask turns it off again.
	 */
	public final void run() {
		IViewHandler.setRefreshing(this.handler, true);
	}
}
