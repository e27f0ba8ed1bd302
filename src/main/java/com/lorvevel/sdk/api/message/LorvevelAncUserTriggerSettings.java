package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the ANC user trigger: the input and output file paths, and the
 * result reported back (status, filter, offset and coefficient data per side).
 */
public class LorvevelAncUserTriggerSettings {
    private String mInputPath;
    private String mOutputPath;
    private int mStatus;
    private int mFilter;
    private int mLeftAncOffset;
    private int mRightAncOffset;
    private byte[] mLeftAncData;
    private byte[] mRightAncData;

    public LorvevelAncUserTriggerSettings() {
    }

    public final String getInputPath() {
        return this.mInputPath;
    }

    public final void setInputPath(String inputPath) {
        this.mInputPath = inputPath;
    }

    public final String getOutputPath() {
        return this.mOutputPath;
    }

    public final void setOutputPath(String outputPath) {
        this.mOutputPath = outputPath;
    }

    public final int getStatus() {
        return this.mStatus;
    }

    public final void setStatus(int status) {
        this.mStatus = status;
    }

    public final int getFilter() {
        return this.mFilter;
    }

    public final void setFilter(int filter) {
        this.mFilter = filter;
    }

    public final int getLeftAncOffset() {
        return this.mLeftAncOffset;
    }

    public final void setLeftAncOffset(int leftAncOffset) {
        this.mLeftAncOffset = leftAncOffset;
    }

    public final int getRightAncOffset() {
        return this.mRightAncOffset;
    }

    public final void setRightAncOffset(int rightAncOffset) {
        this.mRightAncOffset = rightAncOffset;
    }

    public final byte[] getLeftAncData() {
        return this.mLeftAncData;
    }

    public final void setLeftAncData(byte[] leftAncData) {
        this.mLeftAncData = leftAncData;
    }

    public final byte[] getRightAncData() {
        return this.mRightAncData;
    }

    public final void setRightAncData(byte[] rightAncData) {
        this.mRightAncData = rightAncData;
    }
}
