/*
 * Holds the connection command names, in order, in one public static ArrayList built with Kotlin's
 * arrayListOf. Only the field is final, so any caller can still change the list's contents.
 */
package app.command.names;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class ConnectionCommandNames {
    public static final ArrayList<String> commandNames = CollectionsKt.arrayListOf(
            "state",
            "getConnectedDevices",
            "deviceState",
            "connect",
            "disconnect",
            "doRefresh",
            "isEnableBtPermission",
            "getEDR",
            "listenDisconnectedEdr",
            "isLEASupport",
            "processLEA",
            "getLEA",
            "SetEnableBtPermission"
            );
    }
