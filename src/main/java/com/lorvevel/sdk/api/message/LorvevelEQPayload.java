package com.lorvevel.sdk.api.message;

import java.util.LinkedList;
import java.util.List;

/**
 * The model class to contain a PEQ setting: the IIR bands, the sample rate(s), the gains and the
 * record index.
 */
public class LorvevelEQPayload {
    /** No bands until set (an unsaved custom EQ then shows the default bands, EqStatusListener) */
    private List<EQIDParam> mIirParams = new LinkedList<>();
    private int mBandCount;
    /**
     * One sample rate, or below 8000 a bit mask of sample rates
     */
    private int mSampleRate;
    private int[] mAllSampleRates;
    private int mIndex;
    private float mLeftGain;
    private float mRightGain;
    private float mCalibration;
    private boolean mAutoRescale;

    /**
     * One IIR band: type, frequency, gain and Q
     */
    public static class EQIDParam {
        private int mBandType;
        private float mFrequency;
        private float mGainValue;
        private float mQValue;

        public EQIDParam() {
        }

        public final int getBandType() {
            return this.mBandType;
        }

        public final void setBandType(int bandType) {
            this.mBandType = bandType;
        }

        public final float getFrequency() {
            return this.mFrequency;
        }

        public final void setFrequency(float frequency) {
            this.mFrequency = frequency;
        }

        public final float getGainValue() {
            return this.mGainValue;
        }

        public final void setGainValue(float gainValue) {
            this.mGainValue = gainValue;
        }

        public final float getQValue() {
            return this.mQValue;
        }

        public final void setQValue(float qValue) {
            this.mQValue = qValue;
        }
    }

    public LorvevelEQPayload() {
    }

    public final List<EQIDParam> getIirParams() {
        return this.mIirParams;
    }

    public final void setIirParams(List<EQIDParam> iirParams) {
        this.mIirParams = iirParams;
    }

    public final int getBandCount() {
        return this.mBandCount;
    }

    public final void setBandCount(int bandCount) {
        this.mBandCount = bandCount;
    }

    public final int getSampleRate() {
        return this.mSampleRate;
    }

    public final void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public final int[] getAllSampleRates() {
        return this.mAllSampleRates;
    }

    public final void setAllSampleRates(int[] allSampleRates) {
        this.mAllSampleRates = allSampleRates;
    }

    public final int getIndex() {
        return this.mIndex;
    }

    public final void setIndex(int index) {
        this.mIndex = index;
    }

    public final float getLeftGain() {
        return this.mLeftGain;
    }

    public final void setLeftGain(float leftGain) {
        this.mLeftGain = leftGain;
    }

    public final void setRightGain(float rightGain) {
        this.mRightGain = rightGain;
    }

    public final void setCalibration(float calibration) {
        this.mCalibration = calibration;
    }

    public final boolean getAutoRescale() {
        return this.mAutoRescale;
    }
}
