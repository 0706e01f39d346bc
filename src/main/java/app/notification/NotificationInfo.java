package app.notification;

import android.app.PendingIntent;

/**
 * Immutable holder whose fields are set only in the constructor; nothing is checked, so title and
 * pendingIntent may be null.
 */
public final class NotificationInfo {
    public final int getNotificationId() {
        return this.notificationId;
    }

    public final PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    public final String getTitle() {
        return this.title;
    }

    public NotificationInfo(int notificationId, String title, PendingIntent pendingIntent) {
        super();
        this.notificationId = notificationId;
        this.title = title;
        this.pendingIntent = pendingIntent;
    }

    private final int notificationId;
    private final String title;
    private final PendingIntent pendingIntent;
}
