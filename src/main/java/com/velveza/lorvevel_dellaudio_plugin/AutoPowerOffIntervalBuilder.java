package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of AutoPowerOffInterval.
 */
public final class AutoPowerOffIntervalBuilder extends
    GeneratedMessageLite.Builder<Device$AutoPowerOffInterval, AutoPowerOffIntervalBuilder> implements
    MessageLiteOrBuilder {
  public AutoPowerOffIntervalBuilder(Device$AutoPowerOffInterval defaultInstance) {
    super(defaultInstance);
  }

  /**
   * Sets the interval, stored in the message's value field.
   */
  public AutoPowerOffIntervalBuilder setIntervalValue(int value) {
    copyOnWrite();
    Device$AutoPowerOffInterval.setIntervalValue(instance, value);
    return this;
  }
}
