/*
 * Runnable that sends one remote-control key press to a device as an SNMP SET carrying the key's
 * enum name, using the SnmpHandler's shared target and session.
 */
package com.lormeno.twintv.data2.handlers;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import com.lormeno.twintv.data2.async.SnmpOids;
import com.lormeno.twintv.data2.contract.RemoteKey;
import com.lormeno.twintv.data2.model.RemoteDevice;

final class KeySender implements Runnable {
	final SnmpHandler handler;
	final RemoteDevice event;
	final RemoteKey key;
	KeySender(SnmpHandler handler, RemoteDevice device, RemoteKey key) {
		this.handler = handler;
		this.event = device;
		this.key = key;
	}
	@Override
	public final void run() {
		try {

			// The handler's single target is re-pointed at this device, so its address must be set
			// right before send; the port comes from remote.agent.port, default "161".
			handler.target.setAddress(new UdpAddress(event.getIpAddress(), SnmpHandler.getPort("remote.agent.port", "161")));

			PDU pdu = new PDU();
			// A constant named K is sent as the string <key value='K' />.
			pdu.add(new VariableBinding(SnmpOids.stbEventOid, new OctetString("<key value='" + key.name() + "' />")));
			pdu.setType(PDU.SET);

			ResponseEvent response;
			response = handler.snmp.send(pdu, handler.target);
			// No reply means no retry.

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
