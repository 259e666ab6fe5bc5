/*
 * Sends a text string to a device as an SNMP SET, then restarts a 200 ms timer after which
 * TextInputResetTask clears the handler's textInputActive flag.
 */
package com.lormeno.twintv.data2.handlers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import com.lormeno.twintv.data2.async.SnmpOids;
import com.lormeno.twintv.data2.model.RemoteDevice;

final class TextInputSender implements Runnable {
	final SnmpHandler handler;
	final RemoteDevice event;
	final String text;
	TextInputSender(SnmpHandler handler, RemoteDevice device, String text) {
		this.handler = handler;
		this.event = device;
		this.text = text;
	}
	@Override
	public final void run() {

		try {

			handler.target.setAddress(new UdpAddress(event.getIpAddress(), SnmpHandler.getPort("remote.agent.port", "161")));

			PDU pdu = new PDU();
			// The text is placed between single quotes exactly as given.
			pdu.add(new VariableBinding(SnmpOids.stbEventOid, new OctetString("<textinput value='" + text + "' />")));
			pdu.setType(PDU.SET);

			ResponseEvent response = null;
			response = handler.snmp.send(pdu, handler.target);

			// Cancelling the earlier reset without interrupting it and scheduling a new one keeps
			// the flag set while sends come closer than 200 ms apart: sends at 0 and 150 ms move
			// the reset from about 200 to about 350 ms.
			if (handler.pendingFuture != null) {
				handler.pendingFuture.cancel(false);
			}
			handler.pendingFuture = handler.scheduler.schedule(new TextInputResetTask(this), 200, TimeUnit.MILLISECONDS);

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
