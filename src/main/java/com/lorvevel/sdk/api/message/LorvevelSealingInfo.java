package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the sealing (leakage detection) result of both earbuds.
 */
public class LorvevelSealingInfo {
    private int mLeftSealing;
    private int mRightSealing;

    public LorvevelSealingInfo() {
    }

    public final void setLeftSealing(int leftSealing) {
        this.mLeftSealing = leftSealing;
    }

    public final void setRightSealing(int rightSealing) {
        this.mRightSealing = rightSealing;
    }
}
