package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;

/**
 * 设备电池消息构建器
 * 
 * 核心功能：
 * - 为 DeviceBattery 消息提供构建器支持
 * - 提供设置消息字段的方法
 * - 实现 DeviceBatteryOrBuilder 接口
 * 
 */
public final class DeviceBatteryBuilder
    extends GeneratedMessageLite.Builder<Device$BatteryInfo.DeviceBattery, DeviceBatteryBuilder>
   implements
    DeviceBatteryOrBuilder {
  public DeviceBatteryBuilder(
      Device$BatteryInfo.DeviceBattery defaultInstance) {
    super(defaultInstance);
  }
  
  /**
   * 设置设备电池等级
   * 
   * 功能说明：
   * - 在数据设置前确保构建器可变
   *
   * @param value 设备电池等级值
   */
  public final DeviceBatteryBuilder setLevel(int value) {
    // Copy before writing, so an earlier built DeviceBattery is not affected.
    copyOnWrite();
    // The argument order is value then message, which is the reverse of addDeviceBatteryTo.
    Device$BatteryInfo.DeviceBattery.setBatteryLevelOf(value,
        (Device$BatteryInfo.DeviceBattery) instance);
    return this;
  }

  /**
   * 设置 DeviceBattery 的类型数值
   * 
   * 功能说明：
   * - 在数据设置前确保构建器可变
   *
   * @param value 类型数值
   */
  public final DeviceBatteryBuilder setCharging(int value) {
    // Copy before writing, for the same reason as in setLevel.
    copyOnWrite();
    // The int is stored as a raw type number through setTypeValueOf. No enum check is done here.
    Device$BatteryInfo.DeviceBattery.setTypeValueOf
    (value,  (Device$BatteryInfo.DeviceBattery) instance);
    return this;
  }
}
