package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of OnHeadMicStatus. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class OnHeadMicStatusBuilder extends
    GeneratedMessageLite.Builder<Device$OnHeadMicStatus, OnHeadMicStatusBuilder> implements
    MessageLiteOrBuilder {
  public OnHeadMicStatusBuilder(Device$OnHeadMicStatus defaultInstance) {
    super(defaultInstance);
  }
}
