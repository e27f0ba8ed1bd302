package app.bluetooth;

import org.jetbrains.annotations.NotNull;

public enum ConnectMode {
    DROPLEA("DropLea"),
    AUTOCONNECT("AutoConnect");

    @NotNull
    private final String value;

    private static final v2.a_2 $ENTRIES =
            s2.i_2.e(values());

    /**
     * getValue returns this string, not name(). For example, DROPLEA gives "DropLea".
     */
    ConnectMode(String str) {
        this.value = str;
    }

    @NotNull
    public static v2.a_2 getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
