/*
 * An empty interface over MessageLiteOrBuilder, implemented by EventIdBuilder.
 */
package lorvevel.plugin;

public interface EventIdBuilderOrBuilder
    extends com.google.protobuf.MessageLiteOrBuilder {
}
