/*
 * Updates the recording quota, then schedules recordingsSyncTask 600 seconds later and keeps its
 * future in catalogRefreshTask. Nothing is scheduled once the scheduler stops.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.TimeUnit;

final class TenMinuteTask implements Runnable {
	final IViewHandler handler;

	TenMinuteTask(IViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		this.handler.updateRecordingQuota();
		if(!this.handler.scheduler.isShutdown() && !this.handler.scheduler.isTerminated()) {
			this.handler.catalogRefreshTask = this.handler.scheduler.schedule(this.handler.recordingsSyncTask, 600L, TimeUnit.SECONDS);
		}

	}
}
