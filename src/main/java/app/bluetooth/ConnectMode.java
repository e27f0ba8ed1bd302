package app.bluetooth;

import org.jetbrains.annotations.NotNull;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnectMode {
    DROPLEA("DropLea"),
    AUTOCONNECT("AutoConnect");

    @NotNull
    private final String value;

    private static final EnumEntries<ConnectMode> $ENTRIES =
            EnumEntriesKt.enumEntries(values());

    /**
     * getValue returns this string, not name(). For example, DROPLEA gives "DropLea".
     */
    ConnectMode(String str) {
        this.value = str;
    }

    @NotNull
    public static EnumEntries<ConnectMode> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
