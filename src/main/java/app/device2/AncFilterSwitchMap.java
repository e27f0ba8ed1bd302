/*
 * Builds a lookup table from each UI_ANC_FILTER constant's ordinal to a fixed case number, 1 for
 * ANC1 through 11 for HybridPassThrough3. Code that switches on a filter can then use a stable
 * number whatever order the enum's constants have at runtime. The static initializer fills the
 * table once, when the class loads, and publishes it through the single public field.
 */
package app.device2;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;

// Maps UI_ANC_FILTER ordinals to switch case indices
public abstract class AncFilterSwitchMap {
    /**
     * Index this with ordinal(). A slot holding 0 means that constant got no case number.
     */
    public static final int[] $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER;

    static {
        // Sized to the enum's runtime constant count, so every ordinal is a valid index. Java
        // zero-fills the new array, which is why unlisted constants read as 0.
        int[] map = new int[LorvevelAncSettings.UI_ANC_FILTER.values().length];
        // Each entry sits in its own try. If a constant is missing from the enum at runtime, the
        // NoSuchFieldError it throws costs only that slot, which stays 0, and the remaining
        // entries are still filled.
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER = map;
    }
}
