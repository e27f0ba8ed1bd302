package com.lorvevel.sdk.api.utils;

/**
 * The module IDs of notifications sent by the device.
 */
public enum LorvevelNotifyModuleId {

    /**
     * 5. ANC status
     */
    NOTIFY_ANC_STATUS(5, "NOTIFY_ANC_STATUS"),

    /**
     * 21. Adaptive EQ index
     */
    NOTIFY_ADAPTIVE_EQ_INDEX(21, "NOTIFY_ADAPTIVE_EQ_INDEX"),

    /**
     * 24. Notify all exec status of full adaptive anc algorithm
     */
    NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS(24, "NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS"),

    /**
     * 100. Customer base.
     */
    NOTIFY_CUSTOMER_BASE(100, "NOTIFY_CUSTOMER_BASE"),

    /**
     * 101. Local device battery level
     */
    NOTIFY_AGENT_BATTERY(101, "NOTIFY_AGENT_BATTERY"),

    /**
     * 102. Partner device battery level
     */
    NOTIFY_PARTNER_BATTERY(102, "NOTIFY_PARTNER_BATTERY"),

    /**
     * 103. Charger box battery level
     */
    NOTIFY_BOX_BATTERY(103, "NOTIFY_BOX_BATTERY"),

    /**
     * 104. AWS connected state.
     */
    NOTIFY_AWS_STATE(104, "NOTIFY_AWS_STATE"),

    /**
     * 200. Touch state.
     */
    NOTIFY_TOUCH_STATE(200, "NOTIFY_TOUCH_STATE"),

    /**
     * 208. Advanced passthrough
     */
    NOTIFY_ADVANCED_PASSTHROUGH(208, "NOTIFY_ADVANCED_PASSTHROUGH"),
    /**
     * 300. Enviroment detection information
     */
    NOTIFY_ENVIRONMENT_DETECTION_INFO(300, "NOTIFY_ENVIRONMENT_DETECTION_INFO"),

    /**
     * 301. Wind Info of ANC algorithm
     */
    NOTIFY_WIND_INFO(301, "NOTIFY_WIND_INFO"),
    /**
     * 702. Index of HA customer level
     */
    NOTIFY_HA_LEVEL_INDEX(702, "NOTIFY_HA_LEVEL_INDEX"),

    /**
     * 705. Index of HA volume
     */
    NOTIFY_HA_VOLUME_INDEX(705, "NOTIFY_HA_VOLUME_INDEX"),

    /**
     * 707. Index of HA Mode
     */
    NOTIFY_HA_MODE_INDEX(707, "NOTIFY_HA_MODE_INDEX"),

    /**
     * 709. HA AEA configuration inward data
     */
    NOTIFY_HA_AEA_CONFIGURATION(709, "NOTIFY_HA_AEA_CONFIGURATION"),

    /**
     * 711. HA Beamforming Setting
     */
    NOTIFY_HA_BEAMFORMING_SETTING(711, "NOTIFY_HA_BEAMFORMING_SETTING"),

    /**
     * 719. Notify tuning mode switch
     */
    NOTIFY_HA_TURNING_MODE_SWITCH(719, "NOTIFY_HA_TURNING_MODE_SWITCH"),

    /**
     * 720. Notify test mode switch
     */
    NOTIFY_HA_TEST_MODE_SWITCH(720, "NOTIFY_HA_TEST_MODE_SWITCH"),

    /**
     * 728. HA Mic Control Channel Setting
     */
    NOTIFY_HA_MIC_CONTROL_CNANNEL(728, "NOTIFY_HA_MIC_CONTROL_CNANNEL"),

    /**
     * 4797. Hear through switch
     */
    NOTIFY_HEAR_THROUGH_SWITCH(4797, "NOTIFY_HEAR_THROUGH_SWITCH");

    /**
     * Enumeration class constructor
     *
     * @param value Module ID
     * @param description Details
     */
    private LorvevelNotifyModuleId(int value, String description) {
        // These module IDs form their own number space, apart from LorvevelMessageID. Wind info is
        // 301 here but 1106 there, so values from the two enums cannot be swapped.
        this.mValue = value;
        // The description always equals the constant name.
        this.mDescription = description;
    }

    /**
     * Neither field is reassigned after construction in this enum.
     */
    private String mDescription;
    private int mValue;

    /**
     * Returns the same text as name() for every constant listed here.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Values rise strictly in declaration order but have large gaps (from 728 up to 4797), so
     * ordinal() does not give the module ID.
     */
    public int getValue() {
        return mValue;
    }
}
