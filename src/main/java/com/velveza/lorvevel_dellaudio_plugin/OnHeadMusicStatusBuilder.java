package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of OnHeadMusicStatus. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class OnHeadMusicStatusBuilder extends
    GeneratedMessageLite.Builder<Device$OnHeadMusicStatus, OnHeadMusicStatusBuilder> implements
    MessageLiteOrBuilder {
  public OnHeadMusicStatusBuilder(Device$OnHeadMusicStatus defaultInstance) {
    super(defaultInstance);
  }
}
