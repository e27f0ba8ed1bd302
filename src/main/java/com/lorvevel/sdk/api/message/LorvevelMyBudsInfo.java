package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the find-my-buds state: the earbud channel it targets and its
 * behavior.
 */
public class LorvevelMyBudsInfo {
    private int mTargetDeviceChannel;
    private int mBehavior;

    public LorvevelMyBudsInfo() {
    }

    public final void setTargetDeviceChannel(int channel) {
        this.mTargetDeviceChannel = channel;
    }

    public final void setBehavior(int behavior) {
        this.mBehavior = behavior;
    }

    public final int getTargetDeviceChannel() {
        return this.mTargetDeviceChannel;
    }

    public final int getBehavior() {
        return this.mBehavior;
    }
}
