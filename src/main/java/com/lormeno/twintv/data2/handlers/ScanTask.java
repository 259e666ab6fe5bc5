package com.lormeno.twintv.data2.handlers;

/**
 * Each cycle waits 55 s, scans, rescans up to twice more while no device is known, then publishes.
 * A cycle lasts at least 58 s (55 + 1 + 2).
 */
final class ScanTask implements Runnable {
	final SnmpHandler handler;
	ScanTask(SnmpHandler handler) {
		this.handler = handler;
	}
	@Override
	public final void run() {
		while (!handler.stopped) {
			try {
				Thread.sleep(55000L);

				// scan now, scan again up to twice while there are no
				// results, publish after 2 seconds
				handler.scan();
				Thread.sleep(1000L);
				for (int i = 0; i < 2; i++) {
					if (handler.devices.size() == 0) {
						handler.scan();
						Thread.sleep(1000L);
					}
				}

				Thread.sleep(2000L);
				handler.checkDevices();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
