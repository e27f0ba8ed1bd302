package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the side tone state and level.
 */
public class LorvevelSidetoneInfo {
    private boolean mIsOn;
    private short mLevel;

    /**
     * Constructor
     *
     * @param isOn  side tone on or off, true if on
     * @param level side tone level
     */
    public LorvevelSidetoneInfo(boolean isOn, short level) {
        this.mIsOn = isOn;
        this.mLevel = level;
    }

    public final boolean isOn() {
        return this.mIsOn;
    }

    public final short getLevel() {
        return this.mLevel;
    }
}
