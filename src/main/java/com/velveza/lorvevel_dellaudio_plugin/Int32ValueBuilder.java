package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of Int32Value. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class Int32ValueBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$Int32Value, Int32ValueBuilder> implements
    MessageLiteOrBuilder {
  public Int32ValueBuilder(LorvevelBluetooth$Int32Value defaultInstance) {
    super(defaultInstance);
  }
}
