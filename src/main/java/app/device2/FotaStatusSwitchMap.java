/*
 * Maps the ordinals of five FotaStatus constants, STATUS_STARTED through BATTERY_LOW, to case
 * numbers 1 to 5. The table is filled once when the class loads. Any other status, or a listed one
 * absent at runtime, keeps 0.
 */
package app.device2;

import com.lorvevel.sdk.api.utils.FotaStatus;

// Maps FotaStatus ordinals to switch case indices
public abstract class FotaStatusSwitchMap {
    public static final int[] $SwitchMap$com$lorvevel$sdk$api$utils$FotaStatus;

    static {
        int[] map = new int[FotaStatus.values().length];
        // A constant missing at runtime throws NoSuchFieldError, which leaves only its own slot at
        // 0.
        try {
            map[FotaStatus.STATUS_STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FotaStatus.STATUS_REBOOT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FotaStatus.STATUS_SUCCEED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FotaStatus.USER_CANCELLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FotaStatus.BATTERY_LOW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lorvevel$sdk$api$utils$FotaStatus = map;
    }
}
