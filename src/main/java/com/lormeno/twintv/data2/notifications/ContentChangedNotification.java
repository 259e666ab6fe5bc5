package com.lormeno.twintv.data2.notifications;

import com.lormeno.twintv.data2.model.reference.ContentReference;

/**
 * The content under a reference changed, e.g. "zw:recordings" after a recording was added.
 */
public final class ContentChangedNotification extends Notification {
    private final ContentReference content;

    public ContentChangedNotification(ContentReference content) {
        super(NotificationType.NTF_CONTENT_CHANGED);
        this.content = content;
    }

    public ContentReference getContent() {
        return this.content;
    }
}
