/*
 * An empty interface extending MessageLiteOrBuilder that declares no accessors.
 */
package lorvevel.plugin;

public interface EventIdOrBuilder
    extends com.google.protobuf.MessageLiteOrBuilder {
}
