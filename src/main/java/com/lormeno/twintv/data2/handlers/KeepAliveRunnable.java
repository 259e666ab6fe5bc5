/*
 * Each run starts a new KeepAliveTask on the pool, which reaches the handler through this
 * runnable.
 */
package com.lormeno.twintv.data2.handlers;

/**
 * Starts a {@link KeepAliveTask}.
 */
final class KeepAliveRunnable implements Runnable {
	final IViewHandler handler;
	KeepAliveRunnable(final IViewHandler parent) {
		this.handler = parent;
	}
	@Override
	public final void run() {
		new KeepAliveTask(this).executeOnPool(new String[] { "" });
	}
}
