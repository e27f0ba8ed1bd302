package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of ScanSettings. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class ScanSettingsBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$ScanSettings, ScanSettingsBuilder> implements
    MessageLiteOrBuilder {
  public ScanSettingsBuilder(LorvevelBluetooth$ScanSettings defaultInstance) {
    super(defaultInstance);
  }
}
