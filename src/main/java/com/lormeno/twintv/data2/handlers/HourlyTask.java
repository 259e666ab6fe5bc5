/*
 * Runs syncRecordings with false, then schedules hourlyCheckTask again 3600 seconds later unless
 * the scheduler is shut down or terminated.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.TimeUnit;

final class HourlyTask implements Runnable {
	final IViewHandler handler;

	HourlyTask(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		IViewHandler.syncRecordings(this.handler, false);
		if(!this.handler.scheduler.isShutdown() && !this.handler.scheduler.isTerminated()) {
			this.handler.scheduler.schedule(this.handler.hourlyCheckTask, 3600L, TimeUnit.SECONDS);
		}

	}
}
