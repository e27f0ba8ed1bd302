package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the full adaptive ANC performance: three response arrays for the
 * left and three for the right earbud. A side without data has null arrays.
 */
public class LorvevelFullAdaptiveAncPerformanceInfo {
    private boolean mBothSides;
    private double[] mLeftFirst;
    private double[] mLeftSecond;
    private double[] mLeftThird;
    private double[] mRightFirst;
    private double[] mRightSecond;
    private double[] mRightThird;

    public LorvevelFullAdaptiveAncPerformanceInfo(boolean bothSides, double[] leftFirst, double[] leftSecond, double[] leftThird, double[] rightFirst, double[] rightSecond, double[] rightThird) {
        this.mBothSides = bothSides;
        this.mLeftFirst = leftFirst;
        this.mLeftSecond = leftSecond;
        this.mLeftThird = leftThird;
        this.mRightFirst = rightFirst;
        this.mRightSecond = rightSecond;
        this.mRightThird = rightThird;
    }

    public final boolean isBothSides() {
        return this.mBothSides;
    }

    public final double[] getLeftFirst() {
        return this.mLeftFirst;
    }

    public final double[] getLeftSecond() {
        return this.mLeftSecond;
    }

    public final double[] getLeftThird() {
        return this.mLeftThird;
    }

    public final double[] getRightFirst() {
        return this.mRightFirst;
    }

    public final double[] getRightSecond() {
        return this.mRightSecond;
    }

    public final double[] getRightThird() {
        return this.mRightThird;
    }
}
