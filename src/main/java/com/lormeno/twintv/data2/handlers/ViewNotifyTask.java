/*
 * On each run, pushes the playback log URL to eventLogger whenever shouldLogDefault allows it.
 */
package com.lormeno.twintv.data2.handlers;

final class ViewNotifyTask implements Runnable {
	final IViewHandler handler;

	ViewNotifyTask(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		if(IViewHandler.shouldLogDefault(this.handler)) {
			this.handler.eventLogger.push(IViewHandler.buildPlaybackLogUrl(this.handler));
		}

	}
}
