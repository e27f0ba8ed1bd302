/*
 * Holds the two notification command names in a public static ArrayList that callers can still
 * modify.
 */
package app.command.names;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class NotificationCommandNames {
    public static final ArrayList<String> commandNames = CollectionsKt.arrayListOf(
            "getNotificationMessages",
            "getNotificationMap"
    );
}
