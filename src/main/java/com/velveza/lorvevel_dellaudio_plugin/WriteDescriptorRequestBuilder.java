package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of WriteDescriptorRequest. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class WriteDescriptorRequestBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$WriteDescriptorRequest, WriteDescriptorRequestBuilder> implements
    MessageLiteOrBuilder {
  public WriteDescriptorRequestBuilder(LorvevelBluetooth$WriteDescriptorRequest defaultInstance) {
    super(defaultInstance);
  }
}
