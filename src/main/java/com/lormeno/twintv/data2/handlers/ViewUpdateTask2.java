package com.lormeno.twintv.data2.handlers;

final class ViewUpdateTask2 implements Runnable {
	final IViewHandler handler;

	ViewUpdateTask2(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		IViewHandler.clearCurrentOpen(this.handler);

		// A logging failure is printed and swallowed so clearPreviousOpen still runs after
		// clearCurrentOpen.
		try {
			if(IViewHandler.shouldLogDefault(this.handler)) {
				this.handler.eventLogger.push(this.handler.buildScreenOpenLogUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		IViewHandler.clearPreviousOpen(this.handler);
	}
}
