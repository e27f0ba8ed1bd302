/*
 * An empty interface over MessageLiteOrBuilder, implemented by HeadsetMessageBuilder.
 */
package lorvevel.plugin;

public interface HeadsetMessageBuilderOrBuilder
    extends com.google.protobuf.MessageLiteOrBuilder {
}
