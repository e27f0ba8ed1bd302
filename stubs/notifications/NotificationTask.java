package notifications;

import android.app.Notification;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class NotificationTask {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotificationTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
