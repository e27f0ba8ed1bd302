/*
 * An empty interface over MessageLiteOrBuilder, implemented by EventSourceBuilder.
 */
package lorvevel.plugin;

public interface EventSourceBuilderOrBuilder
    extends com.google.protobuf.MessageLiteOrBuilder {
}
