package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the ear canal compensation state. Filters are UI_ANC_FILTER
 * ordinals: the active filter, the compensation filter and the default filter.
 */
public class LorvevelEarCanalCompensationInfo {
    private int mFilter;
    private int mEarCanalCompensationFilter;
    private int mDefaultFilter;
    /**
     * 1 when compensation is on
     */
    private int mEarCanalCompensationOnOff;
    /**
     * The status byte the device reports
     */
    private byte mEarCanalCompensationStatus;

    public LorvevelEarCanalCompensationInfo() {
    }

    public final int getFilter() {
        return this.mFilter;
    }

    public final void setFilter(int filter) {
        this.mFilter = filter;
    }

    public final int getEarCanalCompensationFilter() {
        return this.mEarCanalCompensationFilter;
    }

    public final void setEarCanalCompensationFilter(int filter) {
        this.mEarCanalCompensationFilter = filter;
    }

    public final int getDefaultFilter() {
        return this.mDefaultFilter;
    }

    public final void setDefaultFilter(int filter) {
        this.mDefaultFilter = filter;
    }

    public final int getEarCanalCompensationOnOff() {
        return this.mEarCanalCompensationOnOff;
    }

    public final void setEarCanalCompensationOnOff(int onOff) {
        this.mEarCanalCompensationOnOff = onOff;
    }

    public final void setEarCanalCompensationStatus(byte status) {
        this.mEarCanalCompensationStatus = status;
    }
}
