/*
 * Base of the notifications, holding the fixed type that NotificationCenter uses to pick
 * listeners.
 */
package com.lormeno.twintv.data2.notifications;

public abstract class Notification {
    private final NotificationType type;

    protected Notification(NotificationType type) {
        this.type = type;
    }

    public final NotificationType getType() {
        return this.type;
    }
}
