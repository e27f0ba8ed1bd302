/*
 * Builder for Device$BatteryInfo whose one setter hands a DeviceBattery to
 * Device$BatteryInfo.addDeviceBatteryTo on the builder's own copy and returns the builder so calls
 * can chain.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * 电池信息消息构建器
 * 
 * 核心功能：
 * - 为 BatteryInfo 消息提供构建器支持
 * - 提供设置消息字段的方法
 *
 */
public final class BatteryInfoBuilder
    extends GeneratedMessageLite.Builder<Device$BatteryInfo, BatteryInfoBuilder>
   implements
    MessageLiteOrBuilder {
  public BatteryInfoBuilder(
      Device$BatteryInfo defaultInstance) {
    super(defaultInstance);
  }
  
  /**
   * 向正在构建的 BatteryInfo 写入设备电池信息
   * 
   * 功能说明：
   * - 在数据设置前确保构建器可变
   *
   * @param value 设备电池实例
   */
  public final BatteryInfoBuilder setBattery(Device$BatteryInfo.DeviceBattery value) {
    // Must come before the write so the shared prototype and any message already built stay
    // untouched.
    copyOnWrite();
    Device$BatteryInfo.addDeviceBatteryTo((Device$BatteryInfo) instance,  value);
    return this;
  }
}
