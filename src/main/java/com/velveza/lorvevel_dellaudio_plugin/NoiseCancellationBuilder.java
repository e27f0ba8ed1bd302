package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of NoiseCancellation.
 */
public final class NoiseCancellationBuilder extends
    GeneratedMessageLite.Builder<Device$NoiseCancellation, NoiseCancellationBuilder> implements
    MessageLiteOrBuilder {
  public NoiseCancellationBuilder(Device$NoiseCancellation defaultInstance) {
    super(defaultInstance);
  }

  public NoiseCancellationBuilder setType(int value) {
    copyOnWrite();
    Device$NoiseCancellation.setTypeFor(instance, value);
    return this;
  }

  public NoiseCancellationBuilder setGain(int value) {
    copyOnWrite();
    Device$NoiseCancellation.setGainFor(instance, value);
    return this;
  }
}
