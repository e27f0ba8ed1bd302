package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of CharacteristicProperties. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class CharacteristicPropertiesBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$CharacteristicProperties, CharacteristicPropertiesBuilder> implements
    MessageLiteOrBuilder {
  public CharacteristicPropertiesBuilder(LorvevelBluetooth$CharacteristicProperties defaultInstance) {
    super(defaultInstance);
  }
}
