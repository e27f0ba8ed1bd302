package app.lorvevel.control;

// Ordinal lookup table for switches over DeviceCommand.
public abstract class CommandSwitchMap {
    /**
     * Indexed by DeviceCommand ordinal, holding a 1-based case number; unlisted ordinals stay 0. Each
     * entry is guarded, so a missing constant leaves only its own slot unset.
     */
    public static final int[] $SwitchMap$app$lorvevel$control$FlowType = new int[DeviceCommand.values().length];

    static {
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.GET_CHIP_NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.GET_DEVICE_TYPE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.GET_NVDM_VERSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$lorvevel$control$FlowType[DeviceCommand.GET_DEVICE_ROLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
