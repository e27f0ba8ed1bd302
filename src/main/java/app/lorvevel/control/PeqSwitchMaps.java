/*
 * Static tables map each PeqCommand and DeviceCommand constant's ordinal to a small fixed case
 * number, 1 to 8 for commands and 1 to 5 for flow types. The tables are filled once, when the
 * class is first initialised, and only read after that.
 */
package app.lorvevel.control;

import app.peq.manager.PeqCommand;

/** Ordinal lookup tables for the enum switches in this package. */
public abstract class PeqSwitchMaps {
    /**
     * Sized to the number of constants, so every ordinal has a slot; ordinals not assigned below
     * keep the default 0.
     */
    public static final int[] $SwitchMap$app$peq$manager$PeqCommand = new int[PeqCommand.values().length];
    public static final int[] $SwitchMap$app$lorvevel$control$FlowType;

    static {
        // Each entry sits in its own try, so a constant that does not exist in the enum at run
        // time raises NoSuchFieldError only for that entry, leaving it at 0 while the rest are
        // still filled.
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.LoadUiData.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.GetEqSetting.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.UpdateAndSave.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.SetPEQGroupIdx.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.ResetPEQSetting.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.ReplacePEQSetting.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.ReadUiExtData.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$peq$manager$PeqCommand[PeqCommand.UpdateUiExtData.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        // This table is created inside the static block, after the PeqCommand entries, and sized
        // from DeviceCommand.values().
        $SwitchMap$app$lorvevel$control$FlowType = new int[DeviceCommand.values().length];
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.GET_ALL_EQ_SETTINGS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.GET_RUNNING_EQ_SETTINGS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.SET_EQ_SETTINGS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.REPLACE_EQ_SETTINGS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.RESET_EQ_SETTINGS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
