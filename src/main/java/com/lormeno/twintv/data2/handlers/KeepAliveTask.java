package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.async.AsyncTask2;

import java.util.concurrent.TimeUnit;

/**
 * Task for keeping the session alive.
 * Afterwards the authenticate task is scheduled: later in the future
 * after a successful keepAlive, quite soon after a failed one.
 */
final class KeepAliveTask extends AsyncTask2 {
	final KeepAliveRunnable parent;
	KeepAliveTask(final KeepAliveRunnable runnable) {
		super();
		this.parent = runnable;
	}
	@Override
	protected final Object doInBackground(final Object[] args) {
		return sendKeepAlive();
	}
	private String sendKeepAlive() {
		boolean success = false;
		final String IMRootOperator = Settings2.getConfigValue("iview.im_root_http", null);
		final String urlStr= IViewHandler.getIMRootOperator(IMRootOperator,"Operator") + "?ACTION=keepSessionAlive&CONTENT_READ_KEY=" + parent.handler.contentReadKey;
		try {
			// Any exception from the request counts as a failure.
			IViewHandler.sendSessionRequest(parent.handler, urlStr);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		// The pending authentication is cancelled without interrupting it, so only the one
		// scheduled below stays queued.
		if(parent.handler.authRefreshTask!=null)
			parent.handler.authRefreshTask.cancel(false);
		
		// 1500 seconds after success, 60 seconds after failure
		long nextTime= (success == true)? 1500L:60L;
		// A shut-down scheduler would reject the task, so no follow-up is queued then.
		if( ! parent.handler.scheduler.isShutdown() && !parent.handler.scheduler.isTerminated()){
			parent.handler.authRefreshTask = parent.handler.scheduler.schedule(parent.handler.authenticateTask, nextTime, TimeUnit.SECONDS );
		}
		return null;
	}
}
