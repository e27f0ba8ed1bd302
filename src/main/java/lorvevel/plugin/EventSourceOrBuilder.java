/*
 * An empty interface extending MessageLiteOrBuilder, with no accessors of its own.
 */
package lorvevel.plugin;

public interface EventSourceOrBuilder
    extends com.google.protobuf.MessageLiteOrBuilder {
}
