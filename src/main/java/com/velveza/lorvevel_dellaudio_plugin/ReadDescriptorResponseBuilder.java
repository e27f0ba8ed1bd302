package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of ReadDescriptorResponse. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class ReadDescriptorResponseBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$ReadDescriptorResponse, ReadDescriptorResponseBuilder> implements
    MessageLiteOrBuilder {
  public ReadDescriptorResponseBuilder(LorvevelBluetooth$ReadDescriptorResponse defaultInstance) {
    super(defaultInstance);
  }
}
