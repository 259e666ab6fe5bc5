/*
 * Runs the handler's loadEpgTables off the calling thread through AsyncTask2; an IOException is
 * only printed, and the task always returns null, so callers get no result back.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.AsyncTask2;

import java.io.IOException;

final class GuideDumpTask extends AsyncTask2 {
	final GuideCompilerHandler handler;
	GuideDumpTask(GuideCompilerHandler h) {
		super();
		this.handler = h;
	}
	@Override
	protected final Object doInBackground(final Object[] args) {
		return runDump();
	}
	
	@Override
	protected final void getMediaType(final Object task) {
	}
	
	private String runDump() {
		try {
			handler.loadEpgTables();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
