/*
 * Maps the numbers carried in event messages to named constants and back: forNumber turns a wire
 * number into a constant, and getNumber gives the number back. Two static accessors return a value
 * map and a verifier for the protobuf lite runtime. Numbers run without gaps from 0 to 58 and are
 * grouped by kind: battery, buttons, music and calls, volume, sensors, errors, audio setting,
 * telemetry, and status-all updates. UNRECOGNIZED stands for any number outside that range and has
 * no usable number of its own.
 */
package lorvevel.plugin;

/**
 * Each constant stores its wire number in value; EnumLite requires getNumber, which the runtime
 * reads when writing the enum.
 */
public enum EventId
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * Zero is what an enum field decodes to when it is absent, so an event with no id set reads as
   * EVENT_ID_UNSPECIFIED.
   */
  EVENT_ID_UNSPECIFIED(0),
  /**
   * Numbers 1 to 5 are the battery events; agent and partner are separate constants, so code that
   * switches on them must handle both.
   */
  EVENT_ID_BATTERY_HEADSET(1),
  EVENT_ID_BATTERY_EARBUD_AGENT(2),
  EVENT_ID_BATTERY_EARBUD_PARTNER(3),
  EVENT_ID_BATTERY_CHARGING_CASE(4),
  EVENT_ID_BATTERY_SPEAKERPHONE(5),
  /**
   * 6 to 20 cover button touch, music playback, call control, volume and sidetone steps, and ANC.
   */
  EVENT_ID_BUTTON_TOUCH(6),
  EVENT_ID_MUSIC_STOPPED(7),
  EVENT_ID_MUSIC_PLAY(8),
  EVENT_ID_MUSIC_PAUSED(9),
  /**
   * Call events come in pairs of opposite actions with adjacent numbers, for example 10 reject and
   * 11 accept, and 14 hold cancel and 15 hold.
   */
  EVENT_ID_CALL_REJECT(10),
  EVENT_ID_CALL_ACCEPT(11),
  EVENT_ID_CALL_MIC_UN_MUTED(12),
  EVENT_ID_CALL_MIC_MUTED(13),
  EVENT_ID_CALL_HOLD_CANCEL(14),
  EVENT_ID_CALL_HOLD(15),
  /**
   * Volume and sidetone are also pairs, with decrease first: 16 and 17, then 18 and 19.
   */
  EVENT_ID_VOLUME_DECREASE(16),
  EVENT_ID_VOLUME_INCREASE(17),
  EVENT_ID_SIDETONE_DECREASE(18),
  EVENT_ID_SIDETONE_INCREASE(19),
  EVENT_ID_ANC(20),
  /**
   * 21 to 29 are the sensor events; the agent and partner earbuds each get their own IR, CAP and
   * in/out-case constant.
   */
  EVENT_ID_HEADSET_HEAD_SENSOR(21),
  EVENT_ID_EARBUD_AGENT_IR_SENSOR(22),
  EVENT_ID_EARBUD_PARTNER_IR_SENSOR(23),
  EVENT_ID_EARBUD_AGENT_CAP_SENSOR(24),
  EVENT_ID_EARBUD_PARTNER_CAP_SENSOR(25),
  EVENT_ID_EARBUD_AGENT_IN_OUT_CASE(26),
  EVENT_ID_EARBUD_PARTNER_IN_OUT_CASE(27),
  EVENT_ID_HEADSET_WIRED(28),
  EVENT_ID_DONGLE(29),
  /**
   * 30 to 40 are eleven indexed sensor constants, so index n has number 30 + n; for example, index
   * 7 is 37.
   */
  EVENT_ID_SENSOR_INDEX_0(30),
  EVENT_ID_SENSOR_INDEX_1(31),
  EVENT_ID_SENSOR_INDEX_2(32),
  EVENT_ID_SENSOR_INDEX_3(33),
  EVENT_ID_SENSOR_INDEX_4(34),
  EVENT_ID_SENSOR_INDEX_5(35),
  EVENT_ID_SENSOR_INDEX_6(36),
  EVENT_ID_SENSOR_INDEX_7(37),
  EVENT_ID_SENSOR_INDEX_8(38),
  EVENT_ID_SENSOR_INDEX_9(39),
  EVENT_ID_SENSOR_INDEX_10(40),
  /**
   * 41 to 43 carry error-code events for headset, earbuds and dongle.
   */
  EVENT_ID_HEADSET_ERROR_CODE(41),
  EVENT_ID_EARBUDS_ERROR_CODE(42),
  EVENT_ID_DONGLE_ERROR_CODE(43),
  /**
   * 44 and 45 report audio setting changes, and 46 to 48 are telemetry updates.
   */
  EVENT_ID_AUDIO_SETTING_MODE_CHANGED(44),
  EVENT_ID_AUDIO_SETTING_PROFILE_CHANGED(45),
  EVENT_ID_TELEMETRY_UPDATE_FULL(46),
  EVENT_ID_TELEMETRY_UPDATE_BATTERY(47),
  EVENT_ID_TELEMETRY_UPDATE_VOLUME(48),
  /**
   * 49 to 58 are the STATUS_ALL updates, and several share a prefix with a single-event constant;
   * for example, 49 battery status all differs from 1 battery headset, so the two must not be
   * mixed up when matching.
   */
  EVENT_ID_BATTERY_STATUS_ALL(49),
  EVENT_ID_BUTTON_TOUCH_STATUS_ALL(50),
  EVENT_ID_MUSIC_CALL_STATUS_ALL(51),
  EVENT_ID_VOLUME_SIDETONE_STATUS_ALL(52),
  EVENT_ID_ANC_STATUS_ALL(53),
  EVENT_ID_SENSOR_STATUS_ALL(54),
  EVENT_ID_SYSTEM_STATUS_ALL(55),
  EVENT_ID_AUDIO_SETTING_ALL(56),
  EVENT_ID_SENSOR_RAW_DATA_STATUS_ALL(57),
  EVENT_ID_ERROR_STATUS_ALL(58),
  /**
   * UNRECOGNIZED carries -1, a number for which forNumber returns no constant; it represents a
   * parsed number this enum does not know, and getNumber refuses it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>EVENT_ID_UNSPECIFIED = 0;</code>
   */
  public static final int EVENT_ID_UNSPECIFIED_VALUE = 0;

  /**
   * <code>EVENT_ID_BATTERY_HEADSET = 1;</code>
   */
  public static final int EVENT_ID_BATTERY_HEADSET_VALUE = 1;

  /**
   * <code>EVENT_ID_BATTERY_EARBUD_AGENT = 2;</code>
   */
  public static final int EVENT_ID_BATTERY_EARBUD_AGENT_VALUE = 2;

  /**
   * <code>EVENT_ID_BATTERY_EARBUD_PARTNER = 3;</code>
   */
  public static final int EVENT_ID_BATTERY_EARBUD_PARTNER_VALUE = 3;

  /**
   * <code>EVENT_ID_BATTERY_CHARGING_CASE = 4;</code>
   */
  public static final int EVENT_ID_BATTERY_CHARGING_CASE_VALUE = 4;

  /**
   * <code>EVENT_ID_BATTERY_SPEAKERPHONE = 5;</code>
   */
  public static final int EVENT_ID_BATTERY_SPEAKERPHONE_VALUE = 5;

  /**
   * <code>EVENT_ID_BUTTON_TOUCH = 6;</code>
   */
  public static final int EVENT_ID_BUTTON_TOUCH_VALUE = 6;

  /**
   * <code>EVENT_ID_MUSIC_STOPPED = 7;</code>
   */
  public static final int EVENT_ID_MUSIC_STOPPED_VALUE = 7;

  /**
   * <code>EVENT_ID_MUSIC_PLAY = 8;</code>
   */
  public static final int EVENT_ID_MUSIC_PLAY_VALUE = 8;

  /**
   * <code>EVENT_ID_MUSIC_PAUSED = 9;</code>
   */
  public static final int EVENT_ID_MUSIC_PAUSED_VALUE = 9;

  /**
   * <code>EVENT_ID_CALL_REJECT = 10;</code>
   */
  public static final int EVENT_ID_CALL_REJECT_VALUE = 10;

  /**
   * <code>EVENT_ID_CALL_ACCEPT = 11;</code>
   */
  public static final int EVENT_ID_CALL_ACCEPT_VALUE = 11;

  /**
   * <code>EVENT_ID_CALL_MIC_UN_MUTED = 12;</code>
   */
  public static final int EVENT_ID_CALL_MIC_UN_MUTED_VALUE = 12;

  /**
   * <code>EVENT_ID_CALL_MIC_MUTED = 13;</code>
   */
  public static final int EVENT_ID_CALL_MIC_MUTED_VALUE = 13;

  /**
   * <code>EVENT_ID_CALL_HOLD_CANCEL = 14;</code>
   */
  public static final int EVENT_ID_CALL_HOLD_CANCEL_VALUE = 14;

  /**
   * <code>EVENT_ID_CALL_HOLD = 15;</code>
   */
  public static final int EVENT_ID_CALL_HOLD_VALUE = 15;

  /**
   * <code>EVENT_ID_VOLUME_DECREASE = 16;</code>
   */
  public static final int EVENT_ID_VOLUME_DECREASE_VALUE = 16;

  /**
   * <code>EVENT_ID_VOLUME_INCREASE = 17;</code>
   */
  public static final int EVENT_ID_VOLUME_INCREASE_VALUE = 17;

  /**
   * <code>EVENT_ID_SIDETONE_DECREASE = 18;</code>
   */
  public static final int EVENT_ID_SIDETONE_DECREASE_VALUE = 18;

  /**
   * <code>EVENT_ID_SIDETONE_INCREASE = 19;</code>
   */
  public static final int EVENT_ID_SIDETONE_INCREASE_VALUE = 19;

  /**
   * <code>EVENT_ID_ANC = 20;</code>
   */
  public static final int EVENT_ID_ANC_VALUE = 20;

  /**
   * <pre>
   * Sensor
   * </pre>
   *
   * <code>EVENT_ID_HEADSET_HEAD_SENSOR = 21;</code>
   */
  public static final int EVENT_ID_HEADSET_HEAD_SENSOR_VALUE = 21;

  /**
   * <code>EVENT_ID_EARBUD_AGENT_IR_SENSOR = 22;</code>
   */
  public static final int EVENT_ID_EARBUD_AGENT_IR_SENSOR_VALUE = 22;

  /**
   * <code>EVENT_ID_EARBUD_PARTNER_IR_SENSOR = 23;</code>
   */
  public static final int EVENT_ID_EARBUD_PARTNER_IR_SENSOR_VALUE = 23;

  /**
   * <code>EVENT_ID_EARBUD_AGENT_CAP_SENSOR = 24;</code>
   */
  public static final int EVENT_ID_EARBUD_AGENT_CAP_SENSOR_VALUE = 24;

  /**
   * <code>EVENT_ID_EARBUD_PARTNER_CAP_SENSOR = 25;</code>
   */
  public static final int EVENT_ID_EARBUD_PARTNER_CAP_SENSOR_VALUE = 25;

  /**
   * <code>EVENT_ID_EARBUD_AGENT_IN_OUT_CASE = 26;</code>
   */
  public static final int EVENT_ID_EARBUD_AGENT_IN_OUT_CASE_VALUE = 26;

  /**
   * <code>EVENT_ID_EARBUD_PARTNER_IN_OUT_CASE = 27;</code>
   */
  public static final int EVENT_ID_EARBUD_PARTNER_IN_OUT_CASE_VALUE = 27;

  /**
   * <code>EVENT_ID_HEADSET_WIRED = 28;</code>
   */
  public static final int EVENT_ID_HEADSET_WIRED_VALUE = 28;

  /**
   * <code>EVENT_ID_DONGLE = 29;</code>
   */
  public static final int EVENT_ID_DONGLE_VALUE = 29;

  /**
   * <pre>
   * Sensor status
   * </pre>
   *
   * <code>EVENT_ID_SENSOR_INDEX_0 = 30;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_0_VALUE = 30;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_1 = 31;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_1_VALUE = 31;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_2 = 32;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_2_VALUE = 32;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_3 = 33;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_3_VALUE = 33;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_4 = 34;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_4_VALUE = 34;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_5 = 35;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_5_VALUE = 35;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_6 = 36;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_6_VALUE = 36;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_7 = 37;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_7_VALUE = 37;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_8 = 38;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_8_VALUE = 38;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_9 = 39;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_9_VALUE = 39;

  /**
   * <code>EVENT_ID_SENSOR_INDEX_10 = 40;</code>
   */
  public static final int EVENT_ID_SENSOR_INDEX_10_VALUE = 40;

  /**
   * <pre>
   * Error Code
   * </pre>
   *
   * <code>EVENT_ID_HEADSET_ERROR_CODE = 41;</code>
   */
  public static final int EVENT_ID_HEADSET_ERROR_CODE_VALUE = 41;

  /**
   * <code>EVENT_ID_EARBUDS_ERROR_CODE = 42;</code>
   */
  public static final int EVENT_ID_EARBUDS_ERROR_CODE_VALUE = 42;

  /**
   * <code>EVENT_ID_DONGLE_ERROR_CODE = 43;</code>
   */
  public static final int EVENT_ID_DONGLE_ERROR_CODE_VALUE = 43;

  /**
   * <pre>
   * Audio Setting
   * </pre>
   *
   * <code>EVENT_ID_AUDIO_SETTING_MODE_CHANGED = 44;</code>
   */
  public static final int EVENT_ID_AUDIO_SETTING_MODE_CHANGED_VALUE = 44;

  /**
   * <code>EVENT_ID_AUDIO_SETTING_PROFILE_CHANGED = 45;</code>
   */
  public static final int EVENT_ID_AUDIO_SETTING_PROFILE_CHANGED_VALUE = 45;

  /**
   * <pre>
   * Telemetry
   * </pre>
   *
   * <code>EVENT_ID_TELEMETRY_UPDATE_FULL = 46;</code>
   */
  public static final int EVENT_ID_TELEMETRY_UPDATE_FULL_VALUE = 46;

  /**
   * <code>EVENT_ID_TELEMETRY_UPDATE_BATTERY = 47;</code>
   */
  public static final int EVENT_ID_TELEMETRY_UPDATE_BATTERY_VALUE = 47;

  /**
   * <code>EVENT_ID_TELEMETRY_UPDATE_VOLUME = 48;</code>
   */
  public static final int EVENT_ID_TELEMETRY_UPDATE_VOLUME_VALUE = 48;

  /**
   * <pre>
   * Status Update
   * </pre>
   *
   * <code>EVENT_ID_BATTERY_STATUS_ALL = 49;</code>
   */
  public static final int EVENT_ID_BATTERY_STATUS_ALL_VALUE = 49;

  /**
   * <code>EVENT_ID_BUTTON_TOUCH_STATUS_ALL = 50;</code>
   */
  public static final int EVENT_ID_BUTTON_TOUCH_STATUS_ALL_VALUE = 50;

  /**
   * <code>EVENT_ID_MUSIC_CALL_STATUS_ALL = 51;</code>
   */
  public static final int EVENT_ID_MUSIC_CALL_STATUS_ALL_VALUE = 51;

  /**
   * <code>EVENT_ID_VOLUME_SIDETONE_STATUS_ALL = 52;</code>
   */
  public static final int EVENT_ID_VOLUME_SIDETONE_STATUS_ALL_VALUE = 52;

  /**
   * <code>EVENT_ID_ANC_STATUS_ALL = 53;</code>
   */
  public static final int EVENT_ID_ANC_STATUS_ALL_VALUE = 53;

  /**
   * <code>EVENT_ID_SENSOR_STATUS_ALL = 54;</code>
   */
  public static final int EVENT_ID_SENSOR_STATUS_ALL_VALUE = 54;

  /**
   * <code>EVENT_ID_SYSTEM_STATUS_ALL = 55;</code>
   */
  public static final int EVENT_ID_SYSTEM_STATUS_ALL_VALUE = 55;

  /**
   * <code>EVENT_ID_AUDIO_SETTING_ALL = 56;</code>
   */
  public static final int EVENT_ID_AUDIO_SETTING_ALL_VALUE = 56;

  /**
   * <code>EVENT_ID_SENSOR_RAW_DATA_STATUS_ALL = 57;</code>
   */
  public static final int EVENT_ID_SENSOR_RAW_DATA_STATUS_ALL_VALUE = 57;

  /**
   * <code>EVENT_ID_ERROR_STATUS_ALL = 58;</code>
   */
  public static final int EVENT_ID_ERROR_STATUS_ALL_VALUE = 58;


  /**
   * Returns the stored wire number; UNRECOGNIZED is rejected instead of yielding -1, so that -1
   * cannot be passed on as if it were a real id.
   */
  @java.lang.Override
  public final int getNumber() {
    // Callers holding a constant that may be UNRECOGNIZED must check for it before calling, or
    // catch IllegalArgumentException.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    // For every other constant this is the number from its declaration; for example, EVENT_ID_ANC
    // gives 20.
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static EventId valueOf(int value) {
    // Delegates to forNumber, so it also returns null for unknown numbers; it is distinct from the
    // valueOf(String) that every Java enum gets for lookup by name.
    return forNumber(value);
  }

  /**
   * Resolves a wire number with an explicit switch instead of ordinals, so declaration order does
   * not matter; it returns null, not UNRECOGNIZED, for anything outside 0 to 58, including -1.
   */
  public static EventId forNumber(int value) {
    // Example: forNumber(37) hits case 37 and returns EVENT_ID_SENSOR_INDEX_7, while forNumber(59)
    // falls to default and yields null.
    switch (value) {
      // Each case must match the number in the constant's declaration, so that
      // forNumber(c.getNumber()) returns c for every constant except UNRECOGNIZED.
      case 0: return EVENT_ID_UNSPECIFIED;
      case 1: return EVENT_ID_BATTERY_HEADSET;
      case 2: return EVENT_ID_BATTERY_EARBUD_AGENT;
      case 3: return EVENT_ID_BATTERY_EARBUD_PARTNER;
      case 4: return EVENT_ID_BATTERY_CHARGING_CASE;
      case 5: return EVENT_ID_BATTERY_SPEAKERPHONE;
      case 6: return EVENT_ID_BUTTON_TOUCH;
      case 7: return EVENT_ID_MUSIC_STOPPED;
      case 8: return EVENT_ID_MUSIC_PLAY;
      case 9: return EVENT_ID_MUSIC_PAUSED;
      case 10: return EVENT_ID_CALL_REJECT;
      case 11: return EVENT_ID_CALL_ACCEPT;
      case 12: return EVENT_ID_CALL_MIC_UN_MUTED;
      case 13: return EVENT_ID_CALL_MIC_MUTED;
      case 14: return EVENT_ID_CALL_HOLD_CANCEL;
      case 15: return EVENT_ID_CALL_HOLD;
      case 16: return EVENT_ID_VOLUME_DECREASE;
      case 17: return EVENT_ID_VOLUME_INCREASE;
      case 18: return EVENT_ID_SIDETONE_DECREASE;
      case 19: return EVENT_ID_SIDETONE_INCREASE;
      case 20: return EVENT_ID_ANC;
      case 21: return EVENT_ID_HEADSET_HEAD_SENSOR;
      case 22: return EVENT_ID_EARBUD_AGENT_IR_SENSOR;
      case 23: return EVENT_ID_EARBUD_PARTNER_IR_SENSOR;
      case 24: return EVENT_ID_EARBUD_AGENT_CAP_SENSOR;
      case 25: return EVENT_ID_EARBUD_PARTNER_CAP_SENSOR;
      case 26: return EVENT_ID_EARBUD_AGENT_IN_OUT_CASE;
      case 27: return EVENT_ID_EARBUD_PARTNER_IN_OUT_CASE;
      case 28: return EVENT_ID_HEADSET_WIRED;
      case 29: return EVENT_ID_DONGLE;
      case 30: return EVENT_ID_SENSOR_INDEX_0;
      case 31: return EVENT_ID_SENSOR_INDEX_1;
      case 32: return EVENT_ID_SENSOR_INDEX_2;
      case 33: return EVENT_ID_SENSOR_INDEX_3;
      case 34: return EVENT_ID_SENSOR_INDEX_4;
      case 35: return EVENT_ID_SENSOR_INDEX_5;
      case 36: return EVENT_ID_SENSOR_INDEX_6;
      case 37: return EVENT_ID_SENSOR_INDEX_7;
      case 38: return EVENT_ID_SENSOR_INDEX_8;
      case 39: return EVENT_ID_SENSOR_INDEX_9;
      case 40: return EVENT_ID_SENSOR_INDEX_10;
      case 41: return EVENT_ID_HEADSET_ERROR_CODE;
      case 42: return EVENT_ID_EARBUDS_ERROR_CODE;
      case 43: return EVENT_ID_DONGLE_ERROR_CODE;
      case 44: return EVENT_ID_AUDIO_SETTING_MODE_CHANGED;
      case 45: return EVENT_ID_AUDIO_SETTING_PROFILE_CHANGED;
      case 46: return EVENT_ID_TELEMETRY_UPDATE_FULL;
      case 47: return EVENT_ID_TELEMETRY_UPDATE_BATTERY;
      case 48: return EVENT_ID_TELEMETRY_UPDATE_VOLUME;
      case 49: return EVENT_ID_BATTERY_STATUS_ALL;
      case 50: return EVENT_ID_BUTTON_TOUCH_STATUS_ALL;
      case 51: return EVENT_ID_MUSIC_CALL_STATUS_ALL;
      case 52: return EVENT_ID_VOLUME_SIDETONE_STATUS_ALL;
      case 53: return EVENT_ID_ANC_STATUS_ALL;
      case 54: return EVENT_ID_SENSOR_STATUS_ALL;
      case 55: return EVENT_ID_SYSTEM_STATUS_ALL;
      case 56: return EVENT_ID_AUDIO_SETTING_ALL;
      case 57: return EVENT_ID_SENSOR_RAW_DATA_STATUS_ALL;
      case 58: return EVENT_ID_ERROR_STATUS_ALL;
      // Callers must null-check the result before using it, for example before calling getNumber
      // or switching on it, since a switch on null throws NullPointerException.
      default: return null;
    }
  }

  /**
   * The field is held as a raw EnumLiteMap and returned through an unchecked conversion to
   * EnumLiteMap<EventId>, so the element type rests on the selector passed to ProtoEnumLookup.
   */
  public static com.google.protobuf.Internal.EnumLiteMap<EventId>
      internalGetValueMap() {
    return internalValueMap;
  }
  // Shared value map; selector 0 stands for this enum.
  private static final com.google.protobuf.Internal.EnumLiteMap internalValueMap =
        new ProtoEnumLookup(0);

  /**
   * Hands back the EnumVerifier constant kept in ProtoEnumValidator; this enum builds none of its
   * own, so the verifier's set of known numbers is defined there, separately from the switch in
   * forNumber.
   */
  public static com.google.protobuf.Internal.EnumVerifier
      internalGetVerifier() {
    return ProtoEnumValidator.EVENT_ID_VALIDATOR;
  }

  /**
   * The wire number fixed at construction; it is -1 only for UNRECOGNIZED, which getNumber never
   * returns.
   */
  private final int value;

  /**
   * Enum constructors are implicitly private, so constants exist only through the declarations
   * above, each passing its own number.
   */
  private EventId(int value) {
    this.value = value;
  }
}
