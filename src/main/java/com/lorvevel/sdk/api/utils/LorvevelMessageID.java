package com.lorvevel.sdk.api.utils;

/**
 * The command ID are supported in Lorvevel SDK.
 */
public enum LorvevelMessageID {

    /**
     * At -1, UNKNOWN lies below every real ID, the lowest being 0x03E9 (1001), so it cannot clash
     * with one.
     */
    UNKNOWN(-1, "UnknownCommand"),

    /**
     * 1001. Device list info
     */
    DEVICE_LIST_INFO(0x03E9, "DEVICE_LIST_INFO"),

    /**
     * 1002. Read the device name.
     */
    DEVICE_NAME(0x03EA, "DEVICE_NAME"),

    /**
     * 1003. Write to set anc mode
     */
    ANC_STATUS(0x03EB, "ANC_STATUS"),

    /**
     * 1004. Write to set auto pause
     */
    AUTO_PAUSE(0x03EC, "AUTO_PAUSE"),

    /**
     * 1005. Write to set auto power off
     */
    AUTO_POWER_OFF(0x03ED, "AUTO_POWER_OFF"),

    /**
     * 1006. Multi AI status
     */
    MULTI_AI_STATUS(0x03EE, "MULTI_AI_STATUS"),

    /**
     * 1007. Write to set a2dp codec to quality or latency
     */
    A2DP_STATUS(0x03EF, "A2DP_STATUS"),

    /**
     * 1008. Write to set find me
     */
    FIND_ME_STATUS(0x03F0, "FIND_ME_STATUS"),

    /**
     * 1009. TWS status
     */
    TWS_STATUS(0x03F1, "TWS_STATUS"),

    /**
     * 1010. Get event: get sealing check status
     */
    SEALING_STATUS(0x03F2, "SEALING_STATUS"),

    /**
     * 1011. Get event: get user gesture
     */
    GESTURE_STATUS(0x03F3, "GESTURE_STATUS"),

    /**
     * 1012. Device info
     */
    DEVICE_INFO(0x03F4, "DEVICE_INFO"),

    /**
     * 1013. Battery status
     */
    BATTERY_STATUS(0x03F5, "BATTERY_STATUS"),

    /**
     * 1016. Set behavior for Smart Switch
     */
    SMART_SWITCH_STATUS(0x03F8, "SMART_SWITCH_STATUS"),

    /**
     * 1101. Config ANC to be trigger or none
     */
    ANC_USER_TRIGGER_STATUS(0x044D, "ANC_USER_TRIGGER_STATUS"),

    /**
     * 1103. Adaptive ANC info message
     */
    ENVIRONMENT_DETECTION_INFO(0x044F, "ENVIRONMENT_DETECTION_INFO"),

    /**
     * 1104. Adaptive ANC
     */
    ENVIRONMENT_DETECTION_STATUS(0x0450, "ENVIRONMENT_DETECTION_STATUS"),

    /**
     * 1105. Ear canal compensation, example CVC compensation
     */
    EAR_CANAL_COMPENSATION_STATUS(0x0451, "EAR_CANAL_COMPENSATION_STATUS"),

    /**
     * 1106. Wind info of ANC algorithm
     */
    WIND_INFO(0x0452, "WIND_INFO"),

    /**
     * 1112. Sidetone
     */
    SIDETONE_STATUS(0x0458, "SIDETONE_STATUS"),

    /**
     * 1114. Adaptive EQ status
     */
    ADAPTIVE_EQ_STATUS(0x045A, "ADAPTIVE_EQ_STATUS"),

    /**
     * 1115. Adaptive EQ detection status
     */
    ADAPTIVE_EQ_DETECTION_STATUS(0x045B, "ADAPTIVE_EQ_DETECTION_STATUS"),

    /**
     * 1116. Notify all exec status of full adaptive anc algorithm
     */
    ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS(0x045C, "ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS"),

    /**
     * 1117. Set / notify query index of adaptive EQ
     */
    ADAPTIVE_EQ_INDEX(0x045D, "ADAPTIVE_EQ_INDEX"),

    /**
     * 1118. Full Adaptive ANC
     */
    FULL_ADAPTIVE_ANC_STATUS(0x045E, "FULL_ADAPTIVE_ANC_STATUS"),

    /**
     * 1119. Full Adaptive ANC
     */
    FULL_ADAPTIVE_ANC_PERFORMANCE(0x045F, "FULL_ADAPTIVE_ANC_PERFORMANCE"),

    /**
     * 1121. Detection for full adaptive anc
     */
    ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS(0x0461, "ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS"),

    /**
     * 1122. Notify adaptive EQ update switch
     */
    ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS(0x0462, "ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS"),

    /**
     * 1500. Touch status
     */
    TOUCH_STATUS(0x05DC, "TOUCH_STATUS"),

    /**
     * 1501. Get message
     */
    SDK_INFO(0x05DD, "SDK_INFO"),

    /**
     * 1502. Share mode state
     */
    SHARE_MODE_STATE(0x05DE, "SHARE_MODE_STATE"),

    /**
     * 1503. Write to let will be paired device enter pair mode
     */
    PAIRING_MODE_STATE(0x05DF, "PAIRING_MODE_STATE"),

    /**
     * 1504. Get aws history notify
     */
    LINK_HISTORY(0x05E0, "LINK_HISTORY"),

    /**
     * 1505. Write to connect/disconnect device by address.
     */
    LINK_DEVICE_STATUS(0x05E1, "LINK_DEVICE_STATUS"),

    /**
     * 1506. Let user can configure ANC advanced passthrough function.
     */
    ADVANCED_PASSTHROUGH_STATUS(0x05E2, "ADVANCED_PASSTHROUGH_STATUS"),

    /**
     * 1600. Alexa Voice Detection
     */
    WERA_DETECTION_STATUS(0x0640, "WERA_DETECTION_STATUS"),

    /**
     * 1601. Busy light status
     */
    BUSY_LIGHT_STATUS(0x0641, "BUSY_LIGHT_STATUS"),

    /**
     * 1602. Custom Profile.
     */
    UC_PROFILE(0x0642, "UC_PROFILE"),

    /**
     * 1603. Use's phone show notification state.
     */
    UC_APP_STATUS(0x0643, "UC_APP_STATUS"),

    /**
     * 1604. Use's phone show notification state.
     */
    NOTIFICATION_ACTIVATION(0x0644, "NOTIFICATION_ACTIVATION"),

    /**
     * 1605. Use's phone notification map.
     */
    NOTIFICATION_MAP(0x0645, "NOTIFICATION_MAP"),

    /**
     * 1606. Get telemetry data.
     */
    TELEMETRY_DATA(0x0646, "TELEMETRY_DATA"),

    /**
     * 1607. Set/get Loopback test data.
     */
    LOOPBACK_DATA(0x0647, "LOOPBACK_DATA"),

    /**
     * 1608. Set/get voice guidance data.
     */
    VOICE_GUIDANCE(0x0648, "VOICE_GUIDANCE"),

    /**
     * 1609. Device Reset.
     */
    FACTORY_RESET(0x0649, "FACTORY_RESET"),

    /**
     * 1610. To notify current AINR state.
     */
    AINR_STATE(0x064A, "AINR_STATE"),

    /**
     * 1611. Write to set custom message to device.
     */
    CUSTOM_NOTIFICATION(0x064B, "CUSTOM_NOTIFICATION"),

    /**
     * 1612. To get DIS service information.
     */
    DIS_INFORMATION(0x064C, "DIS_INFORMATION"),

    /**
     * 1613. To notify ble/edr host name to host.
     */
    BT_MULTI_HOST_NAME(0x064D, "BT_MULTI_HOST_NAME"),

    /**
     * 1614. To reset DPEM device data to default.
     */
    DPEM_RESET(0x064E, "DPEM_RESET"),

    /***
     * 1615. DL_NR cmd.
     */
    DL_NR(0x064F, "DL_NR"),

    /**
     * 1616. To get ble_host_name from firmware.
     */
    BT_LE_HOST_NAME(0x0650, "BT_LE_HOST_NAME"),

    /**
     * 1617. To get bt_host_name from firmware.
     */
    BT_EDR_HOST_NAME(0x0651, "BT_EDR_HOST_NAME"),

    /**
     * 1618. To notify mic flip action to phone.
     */
    MIC_FLIP_ACTION(0x0652, "MIC_FLIP_ACTION"),

    /**
     * 2001. Ota
     */
    FOTA_STATUS(0x07D1, "FOTA_STATUS"),

    /**
     * 3001. PEQ info message
     */
    PEQ_INFO(0x0BB9, "PEQ_INFO"),

    /**
     * 3002. Running PEQ info message
     */
    RUNNING_PEQ_STATUS(0x0BBA, "RUNNING_PEQ_STATUS"),

    /**
     * 3101. Replace EQ information message
     */
    REPLACE_EQ_STATUS(0x0C1D, "REPLACE_EQ_STATUS"),

    /**
     * 3102. Reset EQ information message
     */
    RESET_EQ_STATUS(0x0C1E, "RESET_EQ_STATUS"),

    /**
     * 7000. Get HA information
     */
    HA_SYSTEM_FKEY_INFO(0x1B58, "HA_SYSTEM_FKEY_INFO"),

    /**
     * 7001. HA general: Enable/disable hear through
     */
    HEAR_THROUGH_SWITCH(0x1B59, "HEAR_THROUGH_SWITCH"),

    /**
     * 7002. HA general: Set volume level
     */
    HA_VOLUME_LEVEL_SETTING(0x1B5A, "HA_VOLUME_LEVEL_SETTING"),

    /**
     * 7003. HA simple control: Running in specific mode
     */
    HA_RUNNING_SPECIFIC_MODE_SETTING(0x1B5B, "HA_RUNNING_SPECIFIC_MODE_SETTING"),

    /**
     * 7004. HA simple control: Get specific mode setting
     */
    HA_SPECIFIC_MODE_SETTING(0x1B5C, "HA_SPECIFIC_MODE_SETTING"),

    /**
     * 7005. HA advanced tuning: AEA setting
     */
    HA_AEA_SETTING(0x1B5D, "HA_AEA_SETTING"),

    /**
     * 7006. HA advanced tuning: WNR
     */
    HA_WNR_SWITCH(0x1B5E, "HA_WNR_SWITCH"),

    /**
     * 7007. HA beamforming setting
     */
    HA_BEAMFORMING_SETTING(0x1B5F, "HA_BEAMFORMING_SETTING"),

    /**
     * 7008. HA advanced tuning: AFC
     */
    HA_AFC_SETTING(0x1B60, "HA_AFC_SETTING"),

    /**
     * 7009. HA advanced tuning: INR
     */
    HA_INR_SETTING(0x1B61, "HA_INR_SETTING"),

    /**
     * 7010. HA advanced tuning: FineEq
     */
    HA_EQ_INFO(0x1B62, "HA_EQ_INFO"),

    /**
     * 7011. HA advanced tuning: Speaker reference level
     */
    HA_SPEAKER_REF_TABLE(0x1B63, "HA_SPEAKER_REF_TABLE"),

    /**
     * 7012. HA advanced tuning: P-tone setting
     */
    HA_PURETONE(0x1B64, "HA_PURETONE"),

    /**
     * 7013. HA advanced tuning: HA mix mode setting
     */
    HA_MIX_MODE_SETTING(0x1B65, "HA_MIX_MODE_SETTING"),

    /**
     * 7014. HA advanced tuning: tuning mode on/off
     */
    HA_TUNING_MODE_STATUS(0x1B66, "HA_TUNING_MODE_STATUS"),

    /**
     * 7015. HA advanced tuning: factory test mode on/off
     */
    HA_TEST_MODE_STATUS(0x1B67, "HA_TEST_MODE_STATUS"),

    /**
     * 7016. HA tuning: restore setting
     */
    HA_RESTORE_SETTING(0x1B68, "HA_RESTORE_SETTING"),

    /**
     * 7017. Get ha compensation info
     */
    HA_COMPENSATION_INFO(0x1B69, "HA_COMPENSATION_INFO"),

    /**
     * 7018. HA general: mute status set and query.
     */
    HA_MUTE_STATUS(0x1B6A, "HA_MUTE_STATUS"),

    /**
     * 7019. HA general: howling detection status set and query.
     */
    HA_HOWLING_DETECTION_STATUS(0x1B6B, "HA_HOWLING_DETECTION_STATUS"),

    /**
     * 7020. HA advanced tuning: max power output adjustment Lv.
     */
    HA_MPO_ADJUSTMENT_STATUS(0x1B6C, "HA_MPO_ADJUSTMENT_STATUS"),

    /**
     * 7021. HA advanced tuning: Coarse EQ.
     */
    HA_COARSE_EQ_INFO(0x1B6D, "HA_COARSE_EQ_INFO"),

    /**
     * 7022. HA advanced tuning: in-ear detection switch.
     */
    HA_INEAR_DETECTION_SWITCH(0x1B6E, "HA_INEAR_DETECTION_SWITCH"),

    /**
     * 7023. HA advanced tuning: MIC control channel.
     */
    HA_MIC_CONTROL_CHANNEL(0x1B6F, "HA_MIC_CONTROL_CHANNEL"),

    /**
     * 7024. HA advanced tuning: audiogram info.
     */
    HA_AUDIOGRAM_INFO(0x1B70, "HA_AUDIOGRAM_INFO"),

    /**
     * 7025. Read hear through mode
     */
    HEAR_THROUGH_MODE(0x1B71, "HEAR_THROUGH_MODE"),

    /**
     * 7100. Vivid PT AFC Setting Message
     */
    VIVID_PT_AFC_SETTING(0x1BBC, "VIVID_PT_AFC_SETTING"),

    /**
     * 7101. Vivid PT LDNR Setting Message
     */
    VIVID_PT_LDNR_SETTING(0x1BBD, "VIVID_PT_LDNR_SETTING"),

    /**
     * 8000. LE audio broadcast result
     */
    LEAUDIO_SCAN_BROADCAST_SOURCE(0x1F40, "LEAUDIO_SCAN_BROADCAST_SOURCE"),
    /**
     * 8001. LE audio broadcast update result
     */
    LEAUDIO_BROADCAST_SOURCE(0x1F41, "LEAUDIO_BROADCAST_SOURCE"),
    /**
     * 8002. Handle the audio stream broadcasted from BIS
     */
    LEAUDIO_SELECT_BROADCAST_SOURCE(0x1F42, "LEAUDIO_SELECT_BROADCAST_SOURCE"),
    /**
     * 8003. Synch the subgroup info to a BIS to trigger an audio stream
     */
    LEAUDIO_SUBGROUP(0x1F43, "LEAUDIO_SUBGROUP"),
    /**
     * 8004. Synch audio stream to BIS
     */
    LEAUDIO_PLAY_BIS(0x1F44, "LEAUDIO_PLAY_BIS"),
    /**
     * 8005. Notify listening result of LE Audio stream
     */
    LEAUDIO_BIG_SYNC(0x1F45, "LEAUDIO_BIG_SYNC"),
    /**
     * 8006. Stop LE audio stream
     */
    LEAUDIO_STOP_BIS(0x1F46, "LEAUDIO_STOP_BIS"),
    /**
     * 8007. LE audio stream has been terminated
     */
    LEAUDIO_BIS_TERMINATED(0x1F47, "LEAUDIO_BIS_TERMINATED"),
    /**
     * 8008. LE audio resets broadcast
     */
    LEAUDIO_BIS_RESET(0x1F48, "LEAUDIO_BIS_RESET"),
    /**
     * 8009. LE audio get status of BIG sync
     */
    LEAUDIO_GET_BIS_STATE(0x1F49, "LEAUDIO_GET_BIS_STATE"),
    /**
     * 8010. LE_AUDIO BIG info
     */
    LEAUDIO_BIG_INFO(0x1F4A, "LEAUDIO_BIG_INFO"),
    /**
     * 8011. LE_AUDIO set broadcast code
     */
    LEAUDIO_SET_BROADCAST_CODE(0x1F4B, "LEAUDIO_SET_BROADCAST_CODE"),

    /**
     * 9000. Get Remote Feature Capabilities
     */
    LORVEVEL_FEATURE_CAPABILITIES(0x2328, "LORVEVEL_FEATURE_CAPABILITIES "),

    /**
     * 9001. Get Chip Setting
     */
    GET_CHIP_SETTING(0x2329, "GET_CHIP_SETTING"),

    /**
     * 9002. Get Device Type
     */
    DEVICE_TYPE(0x232A, "DEVICE_TYPE"),

    /**
     * 9003. Get Available Message Destination Interface
     */
    AVAILABLE_DST_ID(0x232B, "AVAILABLE_DST_ID"),

    /**
     * 9004. Get NVDM Version
     */
    NVDM_VERSION(0x232C, "NVDM_VERSION"),

    /**
     * 9005. Get Device Role
     */
    DEVICE_ROLE(0x232D, "DEVICE_ROLE"),

    /**
     * 9999. Customize command
     */
    SEND_CUSTOM_CMD(0x270F, "SEND_CUSTOM_CMD");

    /**
     * Each Javadoc starts with the decimal form of its hex value, for example 0x03E9 = 1001,
     * 0x1B58 = 7000, 0x1F4B = 8011 and 0x270F = 9999. Keep both forms in step when adding an ID.
     */
    LorvevelMessageID(int value, String name) {
        // Values rise strictly in declaration order and no two constants share one. Adding a
        // constant at its numeric position keeps that order.
        this.mValue = value;
        // The name is not always the constant name: UNKNOWN carries "UnknownCommand". Anything
        // that matches getCmdName against name() must allow for that.
        this.mName = name;
    }

    /**
     * Neither field is reassigned after construction in this enum.
     */
    private int mValue;
    private String mName;

    /**
     * The text comes straight from the constructor argument and may differ from name().
     */
    public String getCmdName() {
        return this.mName;
    }

    /**
     * The returned ID has gaps (1014, 1015 and 1120 are skipped, among others), so ordinal()
     * cannot stand in for it. Look up by value instead.
     */
    public int getValue() {
        return this.mValue;
    }
}
