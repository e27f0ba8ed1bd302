package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of SetNotificationRequest. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class SetNotificationRequestBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$SetNotificationRequest, SetNotificationRequestBuilder> implements
    MessageLiteOrBuilder {
  public SetNotificationRequestBuilder(LorvevelBluetooth$SetNotificationRequest defaultInstance) {
    super(defaultInstance);
  }
}
