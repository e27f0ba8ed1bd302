package com.lorvevel.sdk.api.utils;

/**
 * To specific the mode to switch the ANC controller.
 */
public enum LorvevelAncMode {

    /**
     * Anc on.
     */
    HYBRID(0x00, "HYBRID"),
    /**
     * Anc on FF mode
     */
    FF(0x01, "FF"),
    /**
     * Anc on FB mode
     */
    FB(0x02, "FB"),

    /**
     * Anc off
     */
    PASSTHROUGH(0x04, "PASSTHROUGH"),
    /**
     * Anc off, belongs to hybrid path
     */
    HYBRID_PASSTHROUGH(0x06, "HYBRID_PASSTHROUGH"),

    /**
     * Anc off, belongs to FB path
     * */
    PASSTHROUGH_FB(0x07,"PASSTHROUGH_FB"),

    /**
     * Anc off, adaptive passthrough
     * */
    ADAPTIVE_PASSTHROUGH(0x08,"ADAPTIVE_PASSTHROUGH");

    /**
     *  Enumeration class constructor
     * @param value Mode value
     * @param description Details
     */
    LorvevelAncMode(int value, String description) {
        // Values have gaps (0x03 and 0x05 are unused), so ordinal() never equals the mode value
        // past FB. Compare with getValue instead.
        this.mValue = value;
        this.mDescription = description;
    }

    private String mDescription;
    private int mValue;

    /**
     * Retrieve the mode description.
     *
     * @return Description
     */
    public String getDescription() {
        // For every constant, the description equals the constant name.
        return mDescription;
    }

    /**
     * Retrieve the value of the mode
     *
     * @return 0: hybrid, 1: ff, 2: fb, 4: passthrough, 6: hybrid passthrough, 7: passthrough fb, 8: adaptive passthrough
     */
    public int getValue() {
        return mValue;
    }
}
