package lorvevel.plugin;

/**
 * Status of one subscription event: whether the host is subscribed to it. Kind 2 of
 * ProtoEnumLookup and ProtoEnumValidator.
 */
public enum EventStatus
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * An unset status reads as 0, so an event the sender left without status is not subscribed.
   */
  EVENT_STATUS_UNSUBSCRIBED(0),
  EVENT_STATUS_SUBSCRIBED(1),
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>EVENT_STATUS_UNSUBSCRIBED = 0;</code>
   */
  public static final int EVENT_STATUS_UNSUBSCRIBED_VALUE = 0;

  /**
   * <code>EVENT_STATUS_SUBSCRIBED = 1;</code>
   */
  public static final int EVENT_STATUS_SUBSCRIBED_VALUE = 1;


  @java.lang.Override
  public final int getNumber() {
    // As in EventId, UNRECOGNIZED has no wire number, so this throws instead of returning -1.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * Returns null for any number other than 0 and 1, and never returns UNRECOGNIZED.
   */
  public static EventStatus forNumber(int value) {
    switch (value) {
      case 0: return EVENT_STATUS_UNSUBSCRIBED;
      case 1: return EVENT_STATUS_SUBSCRIBED;
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<EventStatus>
      internalGetValueMap() {
    return internalValueMap;
  }
  // Shared value map; selector 2 stands for this enum.
  private static final com.google.protobuf.Internal.EnumLiteMap internalValueMap =
        new ProtoEnumLookup(2);

  public static com.google.protobuf.Internal.EnumVerifier
      internalGetVerifier() {
    return ProtoEnumValidator.EVENT_TYPE_VALIDATOR;
  }

  private final int value;

  private EventStatus(int value) {
    this.value = value;
  }
}
