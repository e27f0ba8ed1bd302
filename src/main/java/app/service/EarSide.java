/*
 * Three ear sides; the entries list is built once from values() when the enum loads.
 */
package app.service;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum EarSide {
    LEFT,
    RIGHT,
    BOTH;

    private static final EnumEntries<EarSide> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<EarSide> getEntries() {
        return $ENTRIES;
    }
}
