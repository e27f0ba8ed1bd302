/*
 * Holds the fourteen system-level command names in one public static ArrayList. They cover
 * permissions, notifications, URLs, maps, location and settings. Only the field is final, so the
 * list's contents can still change at runtime.
 */
package app.command.names;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class SystemCommandNames {
    public static final ArrayList<String> commandNames = CollectionsKt.arrayListOf(
            "requestPushNotificationPermission",
            "getPushNotificationPermission",
            "getAppPackageInfo",
            "openURL",
            "createLocalNotification",
            "getNotificationAppLaunchDetails",
            "getLocationPermission",
            "getAddressFromLatLong",
            "openMap",
            "getCurrentLocation",
            "setFindMyCommand",
            "getListenConnectionTimeout",
            "openSystemSetting",
            "isPreciseLocation"
    );
}
