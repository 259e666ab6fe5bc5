package com.lormeno.twintv.data2.notifications;

/**
 * Called on the posting thread; listeners that change views post that work to the UI thread.
 */
public interface NotificationListener {
    /**
     * @return whether the notification was consumed (it still reaches the other listeners)
     */
    boolean onNotification(Notification notification);
}
