/*
 * Queries a device's status by SNMP GET, parses the reply into a RemoteDevice, copies it into the
 * known device and reports the parsed copy to every live listener.
 */
package com.lormeno.twintv.data2.handlers;

import java.lang.ref.WeakReference;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import com.lormeno.twintv.data2.async.SnmpOids;
import com.lormeno.twintv.data2.contract.RemoteDeviceListener;
import com.lormeno.twintv.data2.model.RemoteDevice;

final class ResponseLoader implements Runnable {
	final SnmpHandler handler;
	final RemoteDevice event;
	ResponseLoader(SnmpHandler handler, RemoteDevice device) {
		this.handler = handler;
		this.event = device;
	}
	@Override
	public final void run() {
		try {

			handler.target.setAddress(new UdpAddress(event.getIpAddress(), SnmpHandler.getPort("remote.agent.port", "161")));

			PDU pdu = new PDU();
			pdu.add(new VariableBinding(SnmpOids.stbStatusOid));

			pdu.setType(PDU.GET);

			ResponseEvent response;
			// SNMP4J gives a null inner response on timeout, so no reply skips both the update and
			// the notification.
			response = handler.snmp.send(pdu, handler.target);

			RemoteDevice device = null;
			if (response != null && response.getResponse() != null) {
				// A reply lacking the status variable ends the task with no update.
				if (response.getResponse().getVariable(SnmpOids.stbStatusOid) == null) {
					return;
				}
				String data = response.getResponse().getVariable(SnmpOids.stbStatusOid).toString().trim();
				// The reply's peer address, not the stored one, is passed to parseDevice.
				device = SnmpHandler.parseDevice(data, ((UdpAddress) response.getPeerAddress()).getInetAddress());
				event.updateFrom(device);
			}

			if (device != null) {
				RemoteDeviceListener listener;
				for (WeakReference<RemoteDeviceListener> ref : handler.listeners) {
					if ((listener = ref.get()) != null) {
						// Listeners receive the freshly parsed object, not event, even though
						// event has just been updated from it.
						listener.onDeviceFound(device);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
