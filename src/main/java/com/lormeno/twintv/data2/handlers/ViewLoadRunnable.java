/*
 * Each run starts a new ViewLoadTask on the pool, which reaches the handler through this runnable.
 */
package com.lormeno.twintv.data2.handlers;

/**
 * Starts a {@link ViewLoadTask}.
 */
final class ViewLoadRunnable implements Runnable {
	final IViewHandler handler;
	ViewLoadRunnable(final IViewHandler parent) {
		this.handler = parent;
	}

	@Override
	public final void run() {
		new ViewLoadTask(this).executeOnPool(new String[] { "" });
	}

}
