package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Holds the builder of the LorvevelBluetooth WriteDescriptorResponse message.
 */
public final class MessageBuilders {
  private MessageBuilders() {
  }

  public static final class WriteDescriptorResponseBuilder extends
      GeneratedMessageLite.Builder<LorvevelBluetooth$WriteDescriptorResponse, WriteDescriptorResponseBuilder> implements
      MessageLiteOrBuilder {
    public WriteDescriptorResponseBuilder(LorvevelBluetooth$WriteDescriptorResponse defaultInstance) {
      super(defaultInstance);
    }
  }
}
