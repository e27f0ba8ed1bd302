package lorvevel.plugin;

/**
 * Builder over the given default instance; declares no telemetry fields.
 */
public final class TelemetryMessage extends
    com.google.protobuf.GeneratedMessageLite.Builder implements
    com.google.protobuf.MessageLiteOrBuilder {

  public TelemetryMessage(com.google.protobuf.GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
