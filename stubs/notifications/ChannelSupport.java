package notifications;

import android.app.Notification;
import android.content.Context;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class ChannelSupport {
    private ChannelSupport() {
    }

    /** A builder posting on the given notification channel. */
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setBadgeIconType(Notification.Builder builder, int icon) {
        builder.setBadgeIconType(icon);
    }

    public static void setSettingsText(Notification.Builder builder, CharSequence text) {
        builder.setSettingsText(text);
    }

    public static void setShortcutId(Notification.Builder builder, String shortcutId) {
        builder.setShortcutId(shortcutId);
    }

    public static void setTimeoutAfter(Notification.Builder builder, long durationMs) {
        builder.setTimeoutAfter(durationMs);
    }

    public static void setGroupAlertBehavior(Notification.Builder builder, int behavior) {
        builder.setGroupAlertBehavior(behavior);
    }

    public static void setColorized(Notification.Builder builder, boolean colorize) {
        builder.setColorized(colorize);
    }
}
