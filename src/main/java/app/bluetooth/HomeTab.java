package app.bluetooth;

import org.jetbrains.annotations.NotNull;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HomeTab {
    HOME("Home"),
    SEARCH("Search"),
    UNSET("Unset");

    @NotNull
    private final String value;

    private static final EnumEntries<HomeTab> $ENTRIES =
            EnumEntriesKt.enumEntries(values());

    HomeTab(String str) {
        this.value = str;
    }

    @NotNull
    public static EnumEntries<HomeTab> getEntries() {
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
