package app.bluetooth;

import org.jetbrains.annotations.NotNull;

public enum HomeTab {
    HOME("Home"),
    SEARCH("Search"),
    UNSET("Unset");

    @NotNull
    private final String value;

    private static final v2.a_2 $ENTRIES =
            s2.i_2.e(values());

    HomeTab(String str) {
        this.value = str;
    }

    @NotNull
    public static v2.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * getValue returns the display string, such as "Unset" for UNSET. Entries keep declaration
     * order.
     */
    @NotNull
    public final String getValue() {
        return this.value;
    }
}
