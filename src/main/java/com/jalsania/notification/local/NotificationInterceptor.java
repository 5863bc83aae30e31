package com.jalsania.notification.local;

/**
 * Asked before a due notification is posted.
 */
public interface NotificationInterceptor {
    /**
     * @return true to hold this notification back (it is still repeated or dropped as scheduled)
     */
    boolean onIntercept(NotificationModel model);
}
