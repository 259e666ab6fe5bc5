/*
 * Background loop that listens for UDP announcements from devices and keeps an SNMP session open
 * for the SnmpHandler. Each attempt acquires a Wi-Fi multicast lock, opens the notify socket and
 * the trap listener, then blocks receiving datagrams; each matching one becomes a RemoteDevice
 * passed to registerDevice. An IO failure or Error closes everything and retries after one second
 * until the handler is stopped.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.model.RemoteDevice;

final class NotifyListener implements Runnable {
	final SnmpHandler handler;
	NotifyListener(SnmpHandler handler) {
		this.handler = handler;
	}
	@Override
	public final void run() {
		while (!handler.stopped) {
			try {
				WifiManager wifiManager = (WifiManager) AndroidUtilities.getActivity().getSystemService(Context.WIFI_SERVICE);
				handler.multicastLock = wifiManager.createMulticastLock("lormeno.twintv");
				handler.multicastLock.acquire();
				handler.socket = new DatagramSocket(SnmpHandler.getPort("remote.notify.port", "1911"));
				// Timeout 0 makes receive block with no time limit.
				handler.socket.setSoTimeout(0);
				// create new snmp
				handler.snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + Settings2.getConfigValue("remote.trap.port", "10162"))));
				handler.snmp.addCommandResponder(handler);
				handler.snmp.listen();
				// Reached only after listen succeeds, so the latch is released once the trap
				// listener is up; each retry counts it down again.
				handler.listening.countDown();

				byte[] buffer = new byte[11];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length); // 11 bytes = length of ZWRC-NOTIFY string
				String text;
				RemoteDevice newDevice;

				while (!handler.stopped) {
					// The whole 11-byte buffer is decoded each time, so a longer datagram is cut
					// to its first 11 bytes and still matches if they are the marker.
					handler.socket.receive(packet);
					if (Build.VERSION.SDK_INT >= 9) {
						text = new String(packet.getData(), Charset.forName("UTF-8"));
					} else {
						text = new String(packet.getData());
					}
					// The sender address identifies the device, so a packet without one is
					// ignored; the timestamp is milliseconds of elapsed realtime since boot.
					if ("ZWRC-NOTIFY".equals(text) && packet.getAddress() != null) {
						newDevice = new RemoteDevice(packet.getAddress(), SystemClock.elapsedRealtime());
						handler.registerDevice(newDevice);
					}
				}
				// stopped: release everything and leave without waiting
				return;
			} catch (UnknownHostException ex) {
				ex.printStackTrace();
			} catch (SocketException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Error ex) {
				// Errors are printed and retried like IO failures; runtime exceptions are not
				// caught and end the thread after the cleanup below.
				ex.printStackTrace();
			} finally {
				// Runs on every exit from the try, including the stop return, so socket, lock and
				// session are closed before a retry or before the thread ends.
				if (handler.socket != null) {
					handler.socket.close();
				}
				if (handler.multicastLock != null && handler.multicastLock.isHeld()) {
					handler.multicastLock.release();
				}
				try {
					if (handler.snmp != null) {
						handler.snmp.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
