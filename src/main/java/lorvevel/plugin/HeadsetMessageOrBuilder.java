/*
 * Despite its interface-like name, this is a raw-typed Builder class that only passes its default
 * instance to the base.
 */
package lorvevel.plugin;

public final class HeadsetMessageOrBuilder extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    com.google.protobuf.MessageLiteOrBuilder {

  public HeadsetMessageOrBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
