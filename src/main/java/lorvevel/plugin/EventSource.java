/*
 * Maps subscription source numbers to named constants and back, in the same way as EventId:
 * forNumber resolves a number, getNumber returns it, and static accessors give the runtime a value
 * map and a verifier. Unlike EventId, the numbers are sparse: 0, then 68 to 76, then 78 and 79,
 * with UNRECOGNIZED at -1.
 */
package lorvevel.plugin;

public enum EventSource
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * 0 is what an unset field reads as, and it is named here as an empty subscription.
   */
  EVENT_SOURCE_EMPTY_SUBSCRIPTION(0),
  EVENT_SOURCE_BATTERY_STATUS(68),
  EVENT_SOURCE_BUTTON_TOUCH_STATUS(69),
  EVENT_SOURCE_MUSIC_CALL_STATUS(70),
  EVENT_SOURCE_VOLUME_SIDETONE_STATUS(71),
  EVENT_SOURCE_ANC_STATUS(72),
  EVENT_SOURCE_SENSOR_STATUS(73),
  EVENT_SOURCE_SYSTEM_STATUS(74),
  EVENT_SOURCE_AUDIO_SETTING(75),
  /**
   * No constant takes 77, so forNumber(77) returns null even though it lies between two known
   * numbers.
   */
  EVENT_SOURCE_SENSOR_RAW_DATA_STATUS(76),
  EVENT_SOURCE_ERROR_STATUS(78),
  EVENT_SOURCE_TELEMETRY_UPDATE(79),
  /**
   * Stands for a number this enum does not know; getNumber throws for it rather than returning -1.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>EVENT_SOURCE_EMPTY_SUBSCRIPTION = 0;</code>
   */
  public static final int EVENT_SOURCE_EMPTY_SUBSCRIPTION_VALUE = 0;

  /**
   * <code>EVENT_SOURCE_BATTERY_STATUS = 68;</code>
   */
  public static final int EVENT_SOURCE_BATTERY_STATUS_VALUE = 68;

  /**
   * <code>EVENT_SOURCE_BUTTON_TOUCH_STATUS = 69;</code>
   */
  public static final int EVENT_SOURCE_BUTTON_TOUCH_STATUS_VALUE = 69;

  /**
   * <code>EVENT_SOURCE_MUSIC_CALL_STATUS = 70;</code>
   */
  public static final int EVENT_SOURCE_MUSIC_CALL_STATUS_VALUE = 70;

  /**
   * <code>EVENT_SOURCE_VOLUME_SIDETONE_STATUS = 71;</code>
   */
  public static final int EVENT_SOURCE_VOLUME_SIDETONE_STATUS_VALUE = 71;

  /**
   * <code>EVENT_SOURCE_ANC_STATUS = 72;</code>
   */
  public static final int EVENT_SOURCE_ANC_STATUS_VALUE = 72;

  /**
   * <code>EVENT_SOURCE_SENSOR_STATUS = 73;</code>
   */
  public static final int EVENT_SOURCE_SENSOR_STATUS_VALUE = 73;

  /**
   * <code>EVENT_SOURCE_SYSTEM_STATUS = 74;</code>
   */
  public static final int EVENT_SOURCE_SYSTEM_STATUS_VALUE = 74;

  /**
   * <code>EVENT_SOURCE_AUDIO_SETTING = 75;</code>
   */
  public static final int EVENT_SOURCE_AUDIO_SETTING_VALUE = 75;

  /**
   * <code>EVENT_SOURCE_SENSOR_RAW_DATA_STATUS = 76;</code>
   */
  public static final int EVENT_SOURCE_SENSOR_RAW_DATA_STATUS_VALUE = 76;

  /**
   * <code>EVENT_SOURCE_ERROR_STATUS = 78;</code>
   */
  public static final int EVENT_SOURCE_ERROR_STATUS_VALUE = 78;

  /**
   * <code>EVENT_SOURCE_TELEMETRY_UPDATE = 79;</code>
   */
  public static final int EVENT_SOURCE_TELEMETRY_UPDATE_VALUE = 79;


  /**
   * Throws IllegalArgumentException for UNRECOGNIZED and otherwise returns the declared number;
   * for example, EVENT_SOURCE_TELEMETRY_UPDATE gives 79.
   */
  @java.lang.Override
  public final int getNumber() {
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static EventSource valueOf(int value) {
    // Gives the same result as forNumber, including null.
    return forNumber(value);
  }

  /**
   * Example: forNumber(72) returns EVENT_SOURCE_ANC_STATUS, while forNumber(1) and forNumber(-1)
   * return null, as does any number without a case.
   */
  public static EventSource forNumber(int value) {
    switch (value) {
      case 0: return EVENT_SOURCE_EMPTY_SUBSCRIPTION;
      case 68: return EVENT_SOURCE_BATTERY_STATUS;
      case 69: return EVENT_SOURCE_BUTTON_TOUCH_STATUS;
      case 70: return EVENT_SOURCE_MUSIC_CALL_STATUS;
      case 71: return EVENT_SOURCE_VOLUME_SIDETONE_STATUS;
      case 72: return EVENT_SOURCE_ANC_STATUS;
      case 73: return EVENT_SOURCE_SENSOR_STATUS;
      case 74: return EVENT_SOURCE_SYSTEM_STATUS;
      case 75: return EVENT_SOURCE_AUDIO_SETTING;
      case 76: return EVENT_SOURCE_SENSOR_RAW_DATA_STATUS;
      case 78: return EVENT_SOURCE_ERROR_STATUS;
      case 79: return EVENT_SOURCE_TELEMETRY_UPDATE;
      // Callers must null-check the result; because of the gap at 77, a range check from 68 to 79
      // alone would not guarantee a constant.
      default: return null;
    }
  }

  /**
   * Returns the map built by ProtoEnumLookup with selector 1, converted unchecked to the generic
   * type.
   */
  public static com.google.protobuf.Internal.EnumLiteMap<EventSource>
      internalGetValueMap() {
    return internalValueMap;
  }
  // Shared value map; selector 1 stands for this enum.
  private static final com.google.protobuf.Internal.EnumLiteMap internalValueMap =
        new ProtoEnumLookup(1);

  /**
   * The verifier is a constant in ProtoEnumValidator and is not derived from the switch above.
   */
  public static com.google.protobuf.Internal.EnumVerifier
      internalGetVerifier() {
    return ProtoEnumValidator.EVENT_SOURCE_VALIDATOR;
  }

  /**
   * The declared number; it is -1 only for UNRECOGNIZED.
   */
  private final int value;

  private EventSource(int value) {
    this.value = value;
  }
}
