package app.bluetooth;

import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAProcess;

public abstract class LeaProcessMap {
    public static final int[] $SwitchMap$com$merry$lorvevel_dellaudio_plugin$AppInfo$LEAProcess$DeviceType;

    static {
        // Each constant's ordinal maps to a case number from 1 to 5. A constant missing at runtime
        // is skipped by the catch, so its entry stays 0 and matches no case.
        int[] mapping = new int[AppInfo$LEAProcess.GroupType.values().length];
        try {
            mapping[AppInfo$LEAProcess.GroupType.headSet.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.GroupType.earbuds.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.GroupType.speakerPhone.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.GroupType.unknown.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AppInfo$LEAProcess.GroupType.UNRECOGNIZED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$merry$lorvevel_dellaudio_plugin$AppInfo$LEAProcess$DeviceType = mapping;
    }
}
