/*
 * Builder for Device$PeripheralsMode that only passes the message to the protobuf lite base
 * builder and adds no setters of its own.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class PeripheralsModeBuilder extends
GeneratedMessageLite.Builder<Device$PeripheralsMode, PeripheralsModeBuilder> implements
MessageLiteOrBuilder {
  /**
   * The instance given here is the message the inherited builder methods start from.
   */
  public PeripheralsModeBuilder(Device$PeripheralsMode instance) {
    super(instance);
  }
}
