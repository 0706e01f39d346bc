package app.notification;

import android.app.PendingIntent;

/**
 * Immutable holder for a notification's int icon, title and PendingIntent; all three are set once
 * in the constructor and are only read through getters.
 */
public final class NotificationInfo {
    public final int getIcon() {
        return this.icon;
    }

    public final PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    public final String getTitle() {
        return this.title;
    }

    public NotificationInfo(int icon, String title, PendingIntent pendingIntent) {
        super();
        this.icon = icon;
        this.title = title;
        this.pendingIntent = pendingIntent;
    }

    private final int icon;
    private final String title;
    private final PendingIntent pendingIntent;
}
