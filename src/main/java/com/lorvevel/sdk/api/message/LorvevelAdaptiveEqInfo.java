package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the adaptive EQ index of the left and the right earbud.
 */
public class LorvevelAdaptiveEqInfo {
    private int mLeftIndex;
    private int mRightIndex;

    public LorvevelAdaptiveEqInfo(int leftIndex, int rightIndex) {
        this.mLeftIndex = leftIndex;
        this.mRightIndex = rightIndex;
    }

    public final int getLeftIndex() {
        return this.mLeftIndex;
    }

    public final int getRightIndex() {
        return this.mRightIndex;
    }
}
