/*
 * Runnable that, when run, asks the owning DeviceHandler to refresh its reminders.
 */
package com.lormeno.twintv.data2.handlers;

final class DeviceRefreshTask implements Runnable {
        final DeviceHandler handler;

        DeviceRefreshTask(DeviceHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            this.handler.refreshReminders();
        }
    }
