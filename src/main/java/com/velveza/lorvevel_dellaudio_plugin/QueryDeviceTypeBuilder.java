/*
 * Builder whose message type is NotificationEvents$NotificationMessage, passed to the protobuf
 * lite base builder with no setters of its own added.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class QueryDeviceTypeBuilder extends
GeneratedMessageLite.Builder<NotificationEvents$NotificationMessage, QueryDeviceTypeBuilder> implements
MessageLiteOrBuilder {
  /**
   * The instance given here is the message the inherited builder methods start from.
   */
  public QueryDeviceTypeBuilder(NotificationEvents$NotificationMessage instance) {
    super(instance);
  }
}
