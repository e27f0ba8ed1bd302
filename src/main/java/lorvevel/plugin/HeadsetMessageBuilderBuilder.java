/*
 * A raw-typed Builder over a GeneratedMessageLite default instance, with no setters of its own.
 */
package lorvevel.plugin;

public final class HeadsetMessageBuilderBuilder
    extends com.google.protobuf.GeneratedMessageLite.Builder
    implements com.google.protobuf.MessageLiteOrBuilder {

  public HeadsetMessageBuilderBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
