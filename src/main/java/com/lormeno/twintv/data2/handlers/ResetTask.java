package com.lormeno.twintv.data2.handlers;

/**
 * Defers updateRecordingStates on the handler to whichever executor runs this task.
 */
final class ResetTask implements Runnable {
	final IViewHandler handler;

	ResetTask(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		IViewHandler.updateRecordingStates(this.handler);
	}
}
