package notifications;

import android.app.NotificationManager;
import android.content.Context;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class NotificationDispatcher {
    public static final Object sideChannelLock = new Object();
    public static NotificationSideChannel sideChannel;

    public final NotificationManager manager;

    public NotificationDispatcher(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
