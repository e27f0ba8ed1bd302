package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the battery levels of the agent (master), the partner (slave) and
 * the charging box. -1 marks a level that is not known.
 */
public class LorvevelBatteryInfo {
    private int mMasterLevel;
    private int mSlaveLevel;
    private int mBoxLevel;

    public LorvevelBatteryInfo() {
    }

    public final int getMasterLevel() {
        return this.mMasterLevel;
    }

    public final void setMasterLevel(int masterLevel) {
        this.mMasterLevel = masterLevel;
    }

    public final int getSlaveLevel() {
        return this.mSlaveLevel;
    }

    public final void setSlaveLevel(int slaveLevel) {
        this.mSlaveLevel = slaveLevel;
    }

    public final int getBoxLevel() {
        return this.mBoxLevel;
    }

    public final void setBoxLevel(int boxLevel) {
        this.mBoxLevel = boxLevel;
    }
}
