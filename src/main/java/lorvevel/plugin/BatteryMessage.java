/*
 * A builder over a raw GeneratedMessageLite default instance that adds no setters of its own.
 */
package lorvevel.plugin;

public final class BatteryMessage extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    com.google.protobuf.MessageLiteOrBuilder {

  public BatteryMessage(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
