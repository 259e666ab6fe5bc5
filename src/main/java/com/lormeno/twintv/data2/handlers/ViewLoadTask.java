package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.AsyncTask2;

final class ViewLoadTask extends AsyncTask2 {
	final ViewLoadRunnable parent;
	ViewLoadTask(final ViewLoadRunnable viewLoadRunnable) {
		this.parent = viewLoadRunnable;
	}
	@Override
	protected final Object doInBackground(final Object[] args) {
		// Live events are reloaded into the handler's app config before the client log check is
		// scheduled.
		parent.handler.messageStorage.save(parent.handler.appConfig);
		parent.handler.scheduleClientLogCheck();
		return null;
	}
}
