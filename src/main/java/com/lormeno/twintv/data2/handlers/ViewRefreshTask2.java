package com.lormeno.twintv.data2.handlers;

final class ViewRefreshTask2 implements Runnable {
	final IViewHandler handler;

	ViewRefreshTask2(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		IViewHandler.prepareViewRefresh(this.handler);
		// This call has no try block, so a logging exception here skips finishViewRefresh.
		if(IViewHandler.isLoggingEnabled(this.handler)) {
			this.handler.eventLogger.log(IViewHandler.resolveLogUrl(this.handler));
		}

		IViewHandler.finishViewRefresh(this.handler);
	}
}
