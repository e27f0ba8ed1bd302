/*
 * Builds three int tables in one static initializer, each indexed by the ordinal() of an enum
 * constant (UI_ANC_FILTER, DeviceCommand and LorvevelMessageID) and holding a fixed case number. A
 * switch can branch on table[value.ordinal()] and get the same numbering whatever order the enum's
 * constants have when the program runs. In each table the numbers start at 1 and rise by one in
 * the order the constants are listed here, with no gaps. Any constant that is not listed, or is
 * added to the enum later, reads as 0. The tables are filled once, when the class is initialized,
 * and nothing in this class writes them afterward.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncSettings.UI_ANC_FILTER;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

// Lookup tables that map enum ordinals to switch case numbers
public abstract class LorvevelSwitchMaps {

    /**
     * Indexed by DeviceCommand ordinal. The 89 listed commands hold 1 through 89, and every other
     * slot holds 0. The final modifier fixes which array the field refers to, but the int slots
     * inside it can still be written.
     */
    public static final int deviceCommandMap[];
    /**
     * Indexed by UI_ANC_FILTER ordinal. The eleven listed filters hold 1 through 11, and any other
     * filter constant holds 0.
     */
    public static final int uiAncFilterMap[];
    /**
     * Indexed by LorvevelMessageID ordinal. The sixteen listed message IDs hold 1 through 16, and
     * any other ID holds 0.
     */
    public static final int lorvevelMessageIdMap[];

    static {
        // The array is sized from values().length, so each ordinal of the enum loaded at runtime
        // is a valid index and no store below can go out of bounds. Java zero-fills a new int
        // array, which is why unlisted constants end up as 0 without any explicit write.
        uiAncFilterMap = new int[LorvevelAncSettings.UI_ANC_FILTER.values().length];

        // NoSuchFieldError is thrown here when the enum loaded at runtime no longer has this
        // constant. Catching it leaves that slot at 0 and lets the other entries and the class
        // initializer finish. Without the catch, class initialization would fail and every later
        // use of LorvevelSwitchMaps would throw.
        try {
            // The case number is fixed here and does not depend on the ordinal. OFF always maps to
            // 1, so if the enum is reordered, only the slot that holds the 1 moves, and a switch
            // on the looked-up value keeps working unchanged.
            uiAncFilterMap[UI_ANC_FILTER.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        // Each assignment has its own try, so a missing constant skips only its own slot. If all
        // the stores shared one try and ANC1 were absent, ANC2 through PassThrough3 would also
        // stay 0.
        try {
            uiAncFilterMap[UI_ANC_FILTER.ANC1.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.ANC2.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.ANC3.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.ANC4.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // The hybrid pass-through filters take 6 to 8 and the plain pass-through filters take
            // 9 to 11. The numbering follows the listing order, so putting a new filter between
            // existing ones here would shift every number after it and change what any switch on
            // these values matches.
            uiAncFilterMap[UI_ANC_FILTER.HybridPassThrough1.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.HybridPassThrough2.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.HybridPassThrough3.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.PassThrough1.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.PassThrough2.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            uiAncFilterMap[UI_ANC_FILTER.PassThrough3.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }

        // This table is built only after the ANC filter entries are done. The three tables do not
        // read each other, so their order does not matter. Each blank static final field must
        // still be assigned exactly once in this initializer, or the class will not compile.
        deviceCommandMap = new int[DeviceCommand.values().length];

        try {
            // Command numbers are assigned by listing position: GET_DEVICE_INFO is 1 and
            // SET_AUTO_POWER_OFF is the highest at 89. A switch that covers every command listed
            // therefore needs cases 1 through 89, plus a default branch for 0.
            deviceCommandMap[DeviceCommand.GET_DEVICE_INFO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ANC_SETTINGS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_AUTO_POWER_OFF_STATUS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_MULTI_AI_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_FIND_MY_BUDS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_GESTURE_STATUS.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_RUNNING_OTA_INFO.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_TWS_CONNECT_STATUS.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_SEALING_STATUS.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_SEALING_STATUS_WITH_MUSIC.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_BATTERY_INFO.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_SMART_SWITCH_STATUS.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_TOUCH_STATUS.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // SEND_CUSTOM_CMD takes 15 in the middle of the GET entries. The numbers follow this
            // listing, not any grouping of getters and setters, so the range a command falls in
            // says nothing about what kind of command it is.
            deviceCommandMap[DeviceCommand.SEND_CUSTOM_CMD.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_SDK_VERSION.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_SHARE_MODE_STATE.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_SIDETONE_STATUS.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ADAPTIVE_EQ_INDEX.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_FULL_ADAPTIVE_ANC_PERFORMANCE.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_WIND_INFO.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_AUDIO_FEATURE_CAPABILITY.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_BIS_STATE.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_WERA_DETECTION.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_BUSY_LIGHT_STATUS.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_UC_PROFILE.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_UC_APP_STATUS.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_NOTIFICATION_ACTIVATION.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_NOTIFICATION_MAP.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_TELEMETRY_DATA.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_VOICE_GUIDANCE.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_MULTI_HOST_NAME.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_AINR_STATE.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_DL_NR.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_DIS_INFORMATION.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_LE_HOST_NAME.ordinal()] = 45;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_EDR_HOST_NAME.ordinal()] = 46;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.GET_MIC_FLIP_ACTION.ordinal()] = 47;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // GET_AUTO_POWER_OFF (48) and GET_AUTO_POWER_OFF_STATUS (4) are separate enum
            // constants with separate ordinals, so they get separate numbers even though their
            // names are close. Each table is keyed on the constant itself, never on its name.
            deviceCommandMap[DeviceCommand.GET_AUTO_POWER_OFF.ordinal()] = 48;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // From 49 on, the listed commands change device state or start an action, and the
            // numbers continue in sequence from the getters above. Each enum constant has a
            // distinct ordinal, so no store in this table overwrites an earlier one.
            deviceCommandMap[DeviceCommand.SET_DEVICE_NAME.ordinal()] = 49;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_ANC_SETTINGS.ordinal()] = 50;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 51;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_AUTO_POWER_OFF_STATUS.ordinal()] = 52;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_MULTI_AI_STATUS.ordinal()] = 53;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_FIND_MY_BUDS.ordinal()] = 54;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_GESTURE_STATUS.ordinal()] = 55;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // RESET_GESTURE_STATUS and SYNC_CRC_WITH_DEVICE take 56 and 57 between the SET
            // entries, following the listing order.
            deviceCommandMap[DeviceCommand.RESET_GESTURE_STATUS.ordinal()] = 56;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SYNC_CRC_WITH_DEVICE.ordinal()] = 57;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_SMART_SWITCH_STATUS.ordinal()] = 58;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_TOUCH_STATUS.ordinal()] = 59;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_SHARE_MODE.ordinal()] = 60;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_SIDETONE_STATUS.ordinal()] = 61;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 62;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.START_ANC_USER_TRIGGER.ordinal()] = 63;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.STOP_ANC_USER_TRIGGER.ordinal()] = 64;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.RESTORE_ANC_USER_TRIGGER_COEF.ordinal()] = 65;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.UPDATE_ANC_USER_TRIGGER_COEF.ordinal()] = 66;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 67;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 68;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 69;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 70;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 71;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 72;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // The five broadcast-source commands take the consecutive numbers 73 to 77, in the
            // order they are listed.
            deviceCommandMap[DeviceCommand.SCAN_BROADCAST_SOURCE_BIS.ordinal()] = 73;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SELECT_BROADCAST_SOURCE_BIS.ordinal()] = 74;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.PLAY_SUBGROUP_BIS.ordinal()] = 75;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.STOP_BIS.ordinal()] = 76;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.RESET_BIS.ordinal()] = 77;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_BROADCAST_CODE.ordinal()] = 78;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_WERA_DETECTION.ordinal()] = 79;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_BUSY_LIGHT_STATUS.ordinal()] = 80;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_UC_PROFILE.ordinal()] = 81;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_NOTIFICATION_ACTIVATION.ordinal()] = 82;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_VOICE_GUIDANCE.ordinal()] = 83;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_AINR_STATE.ordinal()] = 84;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // FACTORY_RESET (85) and DPEM_RESET (87) sit between SET entries. Their numbers come
            // only from their position in this listing.
            deviceCommandMap[DeviceCommand.FACTORY_RESET.ordinal()] = 85;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_DL_NR.ordinal()] = 86;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.DPEM_RESET.ordinal()] = 87;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_MIC_FLIP_ACTION.ordinal()] = 88;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceCommandMap[DeviceCommand.SET_AUTO_POWER_OFF.ordinal()] = 89;
        } catch (NoSuchFieldError ignored) {
        }
        // This array is sized from the message enum loaded at runtime. If that enum gains
        // constants, the array grows to fit them and the new slots read 0, so those IDs reach only
        // a default branch and never cause an index error.
        lorvevelMessageIdMap = new int[LorvevelMessageID.values().length];

        try {
            // Message IDs are numbered from 1 in the same way. TWS_STATUS is 1 and BATTERY_STATUS
            // is 3, independent of where each constant sits in LorvevelMessageID.
            lorvevelMessageIdMap[LorvevelMessageID.TWS_STATUS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.ANC_STATUS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.BATTERY_STATUS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.SHARE_MODE_STATE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.TOUCH_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.ENVIRONMENT_DETECTION_INFO.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.ADAPTIVE_EQ_INDEX.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.WIND_INFO.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // The five LE Audio broadcast messages take 11 to 15 in a row: source, subgroup, BIG
            // sync, BIS terminated and BIG info.
            lorvevelMessageIdMap[LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.LEAUDIO_SUBGROUP.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.LEAUDIO_BIG_SYNC.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.LEAUDIO_BIS_TERMINATED.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            lorvevelMessageIdMap[LorvevelMessageID.LEAUDIO_BIG_INFO.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // CUSTOM_NOTIFICATION is the last mapped message at 16. Any other LorvevelMessageID
            // keeps 0 and reaches only the default branch.
            lorvevelMessageIdMap[LorvevelMessageID.CUSTOM_NOTIFICATION.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
    }

}
