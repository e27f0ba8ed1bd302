package app.bluetooth;

import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAProcess;

public abstract class LeaProcessMap {
    public static final int[] $SwitchMap$com$merry$lorvevel_dellaudio_plugin$AppInfo$LEAProcess$DeviceType;

    static {
        // Each constant's ordinal maps to a case number from 1 to 5. A constant missing at runtime
        // is skipped by the catch, so its entry stays 0 and matches no case.
        int[] mapping = new int[AppInfo$LEAProcess.DeviceType.values().length];
        try {
            mapping[AppInfo$LEAProcess.DeviceType.headSet.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.DeviceType.earbuds.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.DeviceType.speakerPhone.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.DeviceType.unknown.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.DeviceType.UNRECOGNIZED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$merry$lorvevel_dellaudio_plugin$AppInfo$LEAProcess$DeviceType = mapping;
    }
}
