package app.service;

import org.jetbrains.annotations.NotNull;

import s2.i_2;

public enum EarSide {
    LEFT,
    RIGHT,
    BOTH;

    /**
     * Built once from values(), so getEntries() returns the constants in declaration order.
     */
    private static final v2.a_2 $ENTRIES = i_2.e(values());

    @NotNull
    public static v2.a_2 getEntries() {
        return $ENTRIES;
    }
}
