package lorvevel.plugin;

/**
 * Builder over the given default instance; implements the empty HeadsetMessageBuilderOrBuilder.
 */
public final class HeadsetMessageBuilder extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    HeadsetMessageBuilderOrBuilder {

  public HeadsetMessageBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
