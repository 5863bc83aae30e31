/*
 * Immutable value holder that gets all seven fields in its constructor and returns them through
 * getters. BTLocalNotificationManager keeps it inside a NotificationModel and, when the
 * notification is due, copies each field onto a Notification.Builder.
 */
package com.jalsania.notification.local;

import android.graphics.Bitmap;

/**
 * What one local notification shows: icon, id, title, text, large icon, auto-cancel and number.
 */
public class NotificationConfig {
    private final int smallIconResId;
    /**
     * Also the schedule key and the system notification id: a second config with the same id
     * replaces the first. removeNotification cancels by this id, and the on/off switch is stored
     * under its decimal text.
     */
    private final int notificationId;
    private final String contentTitle;
    private final String contentText;
    private final Bitmap largeIcon;
    private final boolean autoCancel;
    /**
     * Passed to setNumber when the notification is posted.
     */
    private final int number;

    public NotificationConfig(int smallIconResId, int notificationId, String contentTitle, String contentText,
                              Bitmap largeIcon, boolean autoCancel, int number) {
        this.smallIconResId = smallIconResId;
        this.notificationId = notificationId;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        this.largeIcon = largeIcon;
        this.autoCancel = autoCancel;
        this.number = number;
    }

    public int getSmallIconResId() {
        return smallIconResId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public int getNumber() {
        return number;
    }
}
