package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * The model class to contain HA specific mode table information.
 * The container class records the status of specific mode
 */
public class LorvevelHaSpecificModeTable {
    /**
     * Gson reads and writes these fields under the quoted keys. Renaming a Java field is harmless,
     * but changing a key string breaks JSON produced under the old key.
     */
    @SerializedName("index")
    private int index;
    @SerializedName("leftMFAOnOff")
    private boolean leftMFAOnOff;
    @SerializedName("rightMFAOnOff")
    private boolean rightMFAOnOff;
    @SerializedName("leftLowCutOnOff")
    private boolean leftLowCutOnOff;
    @SerializedName("rightLowCutOnOff")
    private boolean rightLowCutOnOff;
    @SerializedName("nrOnOff")
    private boolean nrOnOff;
    /**
     * nrLevel is stored as given, with no range check, and is kept even when nrOnOff is false.
     */
    @SerializedName("nrLevel")
    private int nrLevel;
    @SerializedName("beamformingOnOff")
    private boolean beamformingOnOff;

    /**
     * Constructor
     *
     * @param index            mode index
     * @param leftMFAOnOff     left MFA on or off, true if on, otherwise false
     * @param rightMFAOnOff    right MFA on or off, true if on, otherwise false
     * @param leftLowCutOnOff  left lowcut on or off, true if on, otherwise false
     * @param rightLowCutOnOff right lowcut on or off, true if on, otherwise false
     * @param nrOnOff          noise reduction on or off, true if on, otherwise false
     * @param nrLevel          noise reduction level
     * @param beamformingOnOff beamforming on or off, true if on, otherwise false
     */
    public LorvevelHaSpecificModeTable(int index, boolean leftMFAOnOff, boolean rightMFAOnOff, boolean leftLowCutOnOff, boolean rightLowCutOnOff, boolean nrOnOff, int nrLevel, boolean beamformingOnOff) {
        // No argument is checked; every value is stored exactly as passed in.
        this.index = index;
        this.leftMFAOnOff = leftMFAOnOff;
        this.rightMFAOnOff = rightMFAOnOff;
        this.leftLowCutOnOff = leftLowCutOnOff;
        this.rightLowCutOnOff = rightLowCutOnOff;
        this.nrOnOff = nrOnOff;
        this.nrLevel = nrLevel;
        this.beamformingOnOff = beamformingOnOff;
    }

    public final boolean getBeamformingOnOff() {
        return this.beamformingOnOff;
    }

    public final boolean getLeftLowCutOnOff() {
        return this.leftLowCutOnOff;
    }

    public final boolean getLeftMFAOnOff() {
        return this.leftMFAOnOff;
    }

    /**
     * The getter is named for the mode index, but the JSON key stays "index".
     */
    public final int getModeIndex() {
        return this.index;
    }

    public final int getNRLevel() {
        return this.nrLevel;
    }

    public final boolean getNROnOff() {
        return this.nrOnOff;
    }

    public final boolean getRightLowCutOnOff() {
        return this.rightLowCutOnOff;
    }

    public final boolean getRightMFAOnOff() {
        return this.rightMFAOnOff;
    }
}
