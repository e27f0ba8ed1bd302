package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the sealing (leakage detection) result of both earbuds.
 */
public class LorvevelSealingInfo {
    private int mLeftSealing;
    private int mRightSealing;

    public LorvevelSealingInfo() {
    }

    public final int getLeftSealing() {
        return this.mLeftSealing;
    }

    public final int getRightSealing() {
        return this.mRightSealing;
    }

    public final void setLeftSealing(int leftSealing) {
        this.mLeftSealing = leftSealing;
    }

    public final void setRightSealing(int rightSealing) {
        this.mRightSealing = rightSealing;
    }
}
