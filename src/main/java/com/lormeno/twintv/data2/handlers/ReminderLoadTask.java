/*
 * Runnable that, when run, makes the owning DeviceHandler load its reminders.
 */
package com.lormeno.twintv.data2.handlers;

final class ReminderLoadTask implements Runnable {
    final DeviceHandler handler;

    ReminderLoadTask(DeviceHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.loadReminders();
    }
}
