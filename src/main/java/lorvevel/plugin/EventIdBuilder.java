package lorvevel.plugin;

/**
 * Builder started from the given default instance; declares no setters.
 */
public final class EventIdBuilder extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    EventIdBuilderOrBuilder {

  public EventIdBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
