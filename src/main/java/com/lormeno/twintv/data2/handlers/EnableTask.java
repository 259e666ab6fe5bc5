package com.lormeno.twintv.data2.handlers;

final class EnableTask implements Runnable {
	final IViewHandler handler;

	EnableTask(IViewHandler handler) {
		this.handler = handler;
	}

	/**
	 * Syncs the recordings and posts a change; HourlyTask syncs them without posting.
	 */
	public final void run() {
		IViewHandler.syncRecordings(this.handler, true);
	}
}
