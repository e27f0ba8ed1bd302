/*
 * Holds the four firmware update command names in one public static, mutable ArrayList built by
 * Kotlin's arrayListOf.
 */
package app.command.names;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class FirmwareCommandNames {
    public static final ArrayList<String> commandNames = CollectionsKt.arrayListOf(
            "startFirmwareUpdate",
            "cancelUpdateFW",
            "getFirmwareUpdateResponse",
            "applyNewFirmware"
    );
}
