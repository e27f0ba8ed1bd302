/*
 * Builder for Device$TappingActionData, made by its newBuilder and NEW_BUILDER paths from
 * DEFAULT_INSTANCE; it defines no setter of its own.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class TappingActionDataBuilder extends
GeneratedMessageLite.Builder<Device$TappingActionData, TappingActionDataBuilder> implements
MessageLiteOrBuilder {
  /**
   * The instance given here is the message the inherited builder methods start from.
   */
  public TappingActionDataBuilder(Device$TappingActionData instance) {
    super(instance);
  }
}
