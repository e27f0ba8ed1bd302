package notifications;

import android.app.Notification;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class BubbleSupport {
    private BubbleSupport() {
    }

    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata data) {
        builder.setBubbleMetadata(data);
    }
}
