package lorvevel.plugin;

/**
 * Builder subclass over the given default instance; declares no fields.
 */
public final class HeadsetMessage extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    com.google.protobuf.MessageLiteOrBuilder {

  public HeadsetMessage(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
