package notifications;

import android.app.Notification;
import android.graphics.Bitmap;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class IconSupport {
    private IconSupport() {
    }

    public static void setLargeIcon(Notification.Builder builder, Bitmap icon) {
        builder.setLargeIcon(icon);
    }
}
