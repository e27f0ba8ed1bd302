package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the full adaptive ANC settings.
 */
public class LorvevelFullAdaptiveAncInfo {
    private byte mMode;
    private byte mPowerSavingMode;
    private byte mActiveRate;
    private byte mPassiveRate;
    private byte mFreezeEngineeringMode;
    private byte mCoefficientUpdateTime;

    public LorvevelFullAdaptiveAncInfo(byte mode, byte powerSavingMode, byte activeRate, byte passiveRate, byte freezeEngineeringMode, byte coefficientUpdateTime) {
        this.mMode = mode;
        this.mPowerSavingMode = powerSavingMode;
        this.mActiveRate = activeRate;
        this.mPassiveRate = passiveRate;
        this.mFreezeEngineeringMode = freezeEngineeringMode;
        this.mCoefficientUpdateTime = coefficientUpdateTime;
    }

    public final byte getMode() {
        return this.mMode;
    }

    public final byte getPowerSavingMode() {
        return this.mPowerSavingMode;
    }

    public final byte getActiveRate() {
        return this.mActiveRate;
    }

    public final byte getPassiveRate() {
        return this.mPassiveRate;
    }

    public final byte getFreezeEngineeringMode() {
        return this.mFreezeEngineeringMode;
    }

    public final byte getCoefficientUpdateTime() {
        return this.mCoefficientUpdateTime;
    }
}
