package notifications;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class StyleSupport {
    private StyleSupport() {
    }

    public static void setCategory(Notification.Builder builder, String category) {
        builder.setCategory(category);
    }

    public static void setColor(Notification.Builder builder, int argb) {
        builder.setColor(argb);
    }

    public static void setVisibility(Notification.Builder builder, int visibility) {
        builder.setVisibility(visibility);
    }

    public static void setPublicVersion(Notification.Builder builder, Notification notification) {
        builder.setPublicVersion(notification);
    }

    public static void setSound(Notification.Builder builder, Uri sound, AudioAttributes attributes) {
        builder.setSound(sound, attributes);
    }

    public static void addPerson(Notification.Builder builder, String uri) {
        builder.addPerson(uri);
    }
}
