package com.lormeno.twintv.application2;

final class UpdateLabelTask implements Runnable
{
    final RemoteScreen screen;

    UpdateLabelTask(RemoteScreen screen)
    {
        this.screen = screen;
    }


    /**
     * The device name is read when the task runs, not when it is created, so the label shows the
     * value current at that moment. The screen's lock waits for onDeviceLost, which queues this task
     * before it updates the device.
     */
    public final void run()
    {
        synchronized (screen) {
            screen.tvButtonTitle.setText(screen.currentDevice.getName());
        }
    }
}
