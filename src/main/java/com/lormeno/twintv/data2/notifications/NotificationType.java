package com.lormeno.twintv.data2.notifications;

/**
 * What changed: content under a reference, or one recording, reminder, message or the recording
 * quota.
 */
public enum NotificationType {
    NTF_CONTENT_CHANGED,
    NTF_RECORDING_CHANGED,
    NTF_REMINDER_CHANGED,
    NTF_MESSAGE_CHANGED,
    NTF_QUOTA_CHANGED
}
