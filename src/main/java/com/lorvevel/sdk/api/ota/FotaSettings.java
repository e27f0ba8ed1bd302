package com.lorvevel.sdk.api.ota;

/**
 * The settings of a firmware update: the bin files, the target (one device or both earbuds), the
 * mode, the battery threshold and the partial read length.
 */
public class FotaSettings {
    private String mLeftBinFilePath;
    private String mRightBinFilePath;
    private FotaTargetEnum mFotaTarget = FotaTargetEnum.Single;
    private FotaModeEnum mFotaMode = FotaModeEnum.Active;
    private FotaTypeEnum mFotaType = FotaTypeEnum.Firmware;
    private int mBatteryLevelThrd;
    private int mPartialReadFlashLengthKB;

    /**
     * Which devices are updated
     */
    public enum FotaTargetEnum {
        Single,
        Dual
    }

    /**
     * Active runs in the foreground; Background and Adaptive run in the background.
     */
    public enum FotaModeEnum {
        Active,
        Background,
        Adaptive
    }

    /**
     * What is updated: the firmware, or the file system only
     */
    public enum FotaTypeEnum {
        Firmware,
        FileSystem
    }

    public FotaSettings() {
    }

    public final String getLeftBinFilePath() {
        return this.mLeftBinFilePath;
    }

    public final void setLeftBinFilePath(String path) {
        this.mLeftBinFilePath = path;
    }

    public final String getRightBinFilePath() {
        return this.mRightBinFilePath;
    }

    public final void setRightBinFilePath(String path) {
        this.mRightBinFilePath = path;
    }

    public final FotaTargetEnum getFotaTarget() {
        return this.mFotaTarget;
    }

    public final void setFotaTarget(FotaTargetEnum target) {
        this.mFotaTarget = target;
    }

    public final FotaModeEnum getFotaMode() {
        return this.mFotaMode;
    }

    public final void setFotaMode(FotaModeEnum mode) {
        this.mFotaMode = mode;
    }

    /**
     * @return true for the Background and Adaptive modes
     */
    public final boolean isBackgroundFOTA() {
        return this.mFotaMode != FotaModeEnum.Active;
    }

    public final FotaTypeEnum getFotaType() {
        return this.mFotaType;
    }

    public final void setFotaType(FotaTypeEnum type) {
        this.mFotaType = type;
    }

    public final int getBatteryLevelThrd() {
        return this.mBatteryLevelThrd;
    }

    public final void setBatteryLevelThrd(int batteryLevelThrd) {
        this.mBatteryLevelThrd = batteryLevelThrd;
    }

    public final int getPartialReadFlashLengthKB() {
        return this.mPartialReadFlashLengthKB;
    }

    public final void setPartialReadFlashLengthKB(int lengthKB) {
        this.mPartialReadFlashLengthKB = lengthKB;
    }
}
