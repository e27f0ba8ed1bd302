package notifications;

import android.app.Notification;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class GroupSupport {
    private GroupSupport() {
    }

    public static void setLocalOnly(Notification.Builder builder, boolean localOnly) {
        builder.setLocalOnly(localOnly);
    }

    public static void setGroup(Notification.Builder builder, String groupKey) {
        builder.setGroup(groupKey);
    }

    public static void setSortKey(Notification.Builder builder, String sortKey) {
        builder.setSortKey(sortKey);
    }

    public static void setGroupSummary(Notification.Builder builder, boolean isGroupSummary) {
        builder.setGroupSummary(isGroupSummary);
    }
}
