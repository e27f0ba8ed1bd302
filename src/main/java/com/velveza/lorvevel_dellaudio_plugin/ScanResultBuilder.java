package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder of ScanResult. Each setter copies the message before writing, so a ScanResult already
 * built from this builder is not changed.
 */
public final class ScanResultBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$ScanResult, ScanResultBuilder> implements
    ScanResultOrBuilder {
  public ScanResultBuilder(LorvevelBluetooth$ScanResult defaultInstance) {
    super(defaultInstance);
  }

  public ScanResultBuilder setDevice(LorvevelBluetooth$BluetoothDevice value) {
    copyOnWrite();
    LorvevelBluetooth$ScanResult.applyDevice(instance, value);
    return this;
  }

  public ScanResultBuilder setRssi(int value) {
    copyOnWrite();
    // applyRssi takes the value first and the message second.
    LorvevelBluetooth$ScanResult.applyRssi(value, instance);
    return this;
  }

  public ScanResultBuilder setAdvertisementData(LorvevelBluetooth$AdvertisementData value) {
    copyOnWrite();
    LorvevelBluetooth$ScanResult.applyAdvertisementData(instance, value);
    return this;
  }
}
