/*
 * Holds the five PEQ command names, in insertion order, in a public static ArrayList built with
 * Kotlin's arrayListOf.
 */
package app.command.names;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class PeqCommandNames {
    public static final ArrayList<String> commandNames = CollectionsKt.arrayListOf(
            "getPEQ",
            "getCustomizePEQ",
            "getPEQList",
            "setPeqCategoryId",
            "realtimeCustomizePEQ"
            );
    }
