/*
 * A raw-typed Builder over the given default instance that implements the empty
 * EventSourceBuilderOrBuilder.
 */
package lorvevel.plugin;

public final class EventSourceBuilder extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    EventSourceBuilderOrBuilder {

  public EventSourceBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
