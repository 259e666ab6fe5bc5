/*
 * Runnable that reports a device disconnect to every still-reachable listener of the given
 * SnmpHandler.
 */
package com.lormeno.twintv.data2.handlers;

import java.lang.ref.WeakReference;

import com.lormeno.twintv.data2.contract.RemoteDeviceListener;
import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceDisconnectedDispatch implements Runnable {
	
	final SnmpHandler handler;
	final RemoteDevice event;
	
	DeviceDisconnectedDispatch(SnmpHandler handler, RemoteDevice event) {
		this.handler = handler;
		this.event = event;
	}
	@SuppressWarnings("synthetic-access")
	@Override
	public final void run() {
		RemoteDeviceListener listener;
		// A null from get means that listener was garbage-collected, so it silently gets no event.
		for (WeakReference<RemoteDeviceListener> ref : handler.listeners) {
			if ((listener = ref.get()) != null) {
				listener.onDeviceDisconnected(this.event);
			}
		}
	}
}
