package com.lorvevel.sdk.api.message;

/**
 * The model class to contain an environment detection result: the status, two gains and the
 * values of the left and the right earbud.
 */
public class LorvevelEnvironmentDetectionInfo {
    private int mStatus;
    private double mFirstGain;
    private double mSecondGain;
    private short mLeftValue;
    private short mRightValue;

    public LorvevelEnvironmentDetectionInfo(int status, double firstGain, double secondGain, short leftValue, short rightValue) {
        this.mStatus = status;
        this.mFirstGain = firstGain;
        this.mSecondGain = secondGain;
        this.mLeftValue = leftValue;
        this.mRightValue = rightValue;
    }

    public final int getStatus() {
        return this.mStatus;
    }

    public final double getFirstGain() {
        return this.mFirstGain;
    }

    public final double getSecondGain() {
        return this.mSecondGain;
    }

    public final short getLeftValue() {
        return this.mLeftValue;
    }

    public final short getRightValue() {
        return this.mRightValue;
    }
}
