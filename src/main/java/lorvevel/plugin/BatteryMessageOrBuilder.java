package lorvevel.plugin;

/**
 * A class extending Builder, not an interface; constructor only.
 */
public final class BatteryMessageOrBuilder extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    com.google.protobuf.MessageLiteOrBuilder {

  public BatteryMessageOrBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
