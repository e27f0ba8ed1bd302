/*
 * Builds a table indexed by SkipType ordinal that gives eight constants the fixed numbers 1 to 8,
 * so a switch can use these numbers whatever the enum's declaration order; constants not listed
 * keep 0.
 */
package app.fota;

import stage.SkipType;

public abstract class StageSwitchMap
{
    /**
     * Sized to the number of SkipType constants present at run time, so every ordinal has a slot.
     */
    public static final int[] enumStateMap = new int[SkipType.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time throws NoSuchFieldError
        // for that entry only; it stays 0 while the rest are still set.
        try {
            StageSwitchMap.enumStateMap[SkipType.All_stages.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            StageSwitchMap.enumStateMap[SkipType.Compare_stages.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            StageSwitchMap.enumStateMap[SkipType.Erase_stages.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            StageSwitchMap.enumStateMap[SkipType.Program_stages.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            StageSwitchMap.enumStateMap[SkipType.CompareErase_stages.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            StageSwitchMap.enumStateMap[SkipType.Client_Erase_stages.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            StageSwitchMap.enumStateMap[SkipType.WritePartnerStateCheckIntegrity_stages.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            StageSwitchMap.enumStateMap[SkipType.Sinlge_StateUpdate_stages.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
