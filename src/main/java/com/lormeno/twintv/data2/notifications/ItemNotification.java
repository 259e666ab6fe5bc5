package com.lormeno.twintv.data2.notifications;

import android.util.Pair;

/**
 * One item changed, e.g. a Recording under NotificationItemKey.item with NTF_RECORDING_CHANGED.
 */
public final class ItemNotification extends Notification {
    private final Pair<NotificationItemKey, Object> item;

    public ItemNotification(NotificationType type, Pair<NotificationItemKey, Object> item) {
        super(type);
        this.item = item;
    }

    /**
     * @return the value under key, or null when the notification carries another key
     */
    public Object getItem(NotificationItemKey key) {
        return key == this.item.first ? this.item.second : null;
    }
}
