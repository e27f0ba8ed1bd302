package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of ReadDescriptorRequest. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class ReadDescriptorRequestBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$ReadDescriptorRequest, ReadDescriptorRequestBuilder> implements
    MessageLiteOrBuilder {
  public ReadDescriptorRequestBuilder(LorvevelBluetooth$ReadDescriptorRequest defaultInstance) {
    super(defaultInstance);
  }
}
