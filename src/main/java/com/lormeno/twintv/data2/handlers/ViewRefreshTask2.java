package com.lormeno.twintv.data2.handlers;

final class ViewRefreshTask2 implements Runnable {
	final IViewHandler handler;

	ViewRefreshTask2(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		IViewHandler.clearCurrentPlayback(this.handler);
		// This call has no try block, so a logging exception here skips clearPreviousPlayback.
		if(IViewHandler.shouldLogDefault(this.handler)) {
			this.handler.eventLogger.push(IViewHandler.buildPlaybackLogUrl(this.handler));
		}

		IViewHandler.clearPreviousPlayback(this.handler);
	}
}
