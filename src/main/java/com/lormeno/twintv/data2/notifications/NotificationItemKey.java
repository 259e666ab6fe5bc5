package com.lormeno.twintv.data2.notifications;

/**
 * Keys of the values an ItemNotification carries.
 */
public enum NotificationItemKey {
    item
}
