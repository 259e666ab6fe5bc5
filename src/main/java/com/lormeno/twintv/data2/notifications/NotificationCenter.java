package com.lormeno.twintv.data2.notifications;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers each posted notification to every listener registered for its type, synchronously on
 * the posting thread. A listener registered twice for a type is called once; a removed one is
 * called by no later post.
 */
public final class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    private final Map<NotificationType, Set<NotificationListener>> listeners = new ConcurrentHashMap<>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public void addListener(NotificationType type, NotificationListener listener) {
        listenersOf(type).add(listener);
    }

    public void removeListener(NotificationType type, NotificationListener listener) {
        listenersOf(type).remove(listener);
    }

    public void post(Notification notification) {
        for (NotificationListener listener : listenersOf(notification.getType())) {
            listener.onNotification(notification);
        }
    }

    private synchronized Set<NotificationListener> listenersOf(NotificationType type) {
        Set<NotificationListener> set = listeners.get(type);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(type, set);
        }
        return set;
    }
}
