package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;

/**
 *    Initializes the guide data for one day.
 */
final class DayInitRunnable implements Runnable {
	final GuideCompilerHandler handler;
	final int[] times;
	final int index;
	final int day;
	final long startTime;
	final int total;
	/**
	 * tot must equal the number of day runnables started, or the final notification is never
	 * posted.
	 */
	DayInitRunnable(final GuideCompilerHandler parent, int[] times, int index, int day, long start, int tot) {
		this.handler = parent;
		this.times = times;
		this.index = index;
		this.day = day;
		this.startTime = start;
		this.total = tot;
	}
	@Override
	public final void run() {
		try {
			int sanityTime = times[index];

			GuideCompilerHandler.loadDayTables(handler, day, sanityTime);

			// Channels are announced as soon as the first day is ready, and again when the count
			// reaches total. A day that throws is never counted. Days end on several threads: the
			// count is taken under the handler's lock, so that none is lost.
			boolean all;
			synchronized (handler) {
				all = ++handler.completedCount == total;
			}
			if (index == 0 || all) {
				NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:channels")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
