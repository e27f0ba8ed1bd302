package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of AdvertisementData.
 */
public final class AdvertisementDataBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$AdvertisementData, AdvertisementDataBuilder> implements
    MessageLiteOrBuilder {
  public AdvertisementDataBuilder(LorvevelBluetooth$AdvertisementData defaultInstance) {
    super(defaultInstance);
  }

  /**
   * Puts one manufacturer data entry; an entry already under the same id is replaced.
   */
  public AdvertisementDataBuilder putManufacturerData(int key, ByteString value) {
    copyOnWrite();
    LorvevelBluetooth$AdvertisementData.accessMutableManufacturerDataMap(instance).put(key, value);
    return this;
  }
}
