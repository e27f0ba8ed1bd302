package notifications;

import android.app.Notification;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class HistorySupport {
    private HistorySupport() {
    }

    public static void setRemoteInputHistory(Notification.Builder builder, CharSequence[] text) {
        builder.setRemoteInputHistory(text);
    }
}
