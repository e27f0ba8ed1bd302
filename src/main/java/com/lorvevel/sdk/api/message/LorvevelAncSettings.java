package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the ANC settings: the UI filter with its gain, the gains stored per
 * filter family, the device filter id, the ANC mode, the save flag and the raw ANC data.
 */
public class LorvevelAncSettings {
    /**
     * A UI_ANC_FILTER ordinal
     */
    private int mFilter;
    private double mGain;
    private double mAncGain;
    private double mPassthruGain;
    /**
     * The filter id as the device reports it
     */
    private int mAncPassthruFilter;
    private int mAncMode;
    private boolean mSaveOrNot;
    private byte[] mAncData;

    /**
     * The filters offered to the user. The ordinal is the filter value passed around as int.
     */
    public enum UI_ANC_FILTER {
        OFF,
        ANC1,
        ANC2,
        ANC3,
        ANC4,
        HybridPassThrough1,
        HybridPassThrough2,
        HybridPassThrough3,
        PassThrough1,
        PassThrough2,
        PassThrough3
    }

    public LorvevelAncSettings() {
    }

    /**
     * The gain stored for the family of the given filter: the ANC gain for ANC1 to ANC4, the
     * pass-through gain for the pass-through filters, 0 for OFF.
     *
     * @param filter a UI_ANC_FILTER ordinal
     */
    public final double queryGain(int filter) {
        if (filter >= UI_ANC_FILTER.ANC1.ordinal() && filter <= UI_ANC_FILTER.ANC4.ordinal()) {
            return this.mAncGain;
        }
        if (filter >= UI_ANC_FILTER.HybridPassThrough1.ordinal() && filter <= UI_ANC_FILTER.PassThrough3.ordinal()) {
            return this.mPassthruGain;
        }
        return 0.0d;
    }

    public final int getFilter() {
        return this.mFilter;
    }

    public final void setFilter(int filter) {
        this.mFilter = filter;
    }

    public final double getGain() {
        return this.mGain;
    }

    public final void setGain(double gain) {
        this.mGain = gain;
    }

    public final double getAncGain() {
        return this.mAncGain;
    }

    public final void setAncGain(double ancGain) {
        this.mAncGain = ancGain;
    }

    public final double getPassthruGain() {
        return this.mPassthruGain;
    }

    public final void setPassthruGain(double passthruGain) {
        this.mPassthruGain = passthruGain;
    }

    public final int getAncPassthruFilter() {
        return this.mAncPassthruFilter;
    }

    public final void setAncPassthruFilter(int ancPassthruFilter) {
        this.mAncPassthruFilter = ancPassthruFilter;
    }

    public final int getAncMode() {
        return this.mAncMode;
    }

    public final void setAncMode(int ancMode) {
        this.mAncMode = ancMode;
    }

    public final boolean getSaveOrNot() {
        return this.mSaveOrNot;
    }

    public final void setSaveOrNot(boolean saveOrNot) {
        this.mSaveOrNot = saveOrNot;
    }

    public final byte[] getAncData() {
        return this.mAncData;
    }

    public final void setAncData(byte[] ancData) {
        this.mAncData = ancData;
    }
}
