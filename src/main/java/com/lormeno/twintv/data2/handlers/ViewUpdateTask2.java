package com.lormeno.twintv.data2.handlers;

final class ViewUpdateTask2 implements Runnable {
	final IViewHandler handler;

	ViewUpdateTask2(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		IViewHandler.prepareViewUpdate(this.handler);

		// A logging failure is printed and swallowed so finishViewUpdate still runs after
		// prepareViewUpdate.
		try {
			if(IViewHandler.isLoggingEnabled(this.handler)) {
				this.handler.eventLogger.log(this.handler.buildScreenOpenLogUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		IViewHandler.finishViewUpdate(this.handler);
	}
}
