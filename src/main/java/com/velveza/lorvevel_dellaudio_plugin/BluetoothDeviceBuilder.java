/*
 * Builder for LorvevelBluetooth$BluetoothDevice with chainable setters for remote id, name and
 * type; each one copies on write and then passes the value to the matching static apply method of
 * the message.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * protobuf 消息构建器
 * 
 * 构建器特性：
 * - 继承 GeneratedMessageLite.Builder，提供完整的构建框架
 * - 实现 MessageLiteOrBuilder 接口
 * 
 */
public final class BluetoothDeviceBuilder
    extends GeneratedMessageLite.Builder<LorvevelBluetooth$BluetoothDevice, BluetoothDeviceBuilder>
   implements
    MessageLiteOrBuilder {
  /**
   * 构造函数
   * 
   * @param defaultInstance 默认消息实例
   */
  public BluetoothDeviceBuilder(
      LorvevelBluetooth$BluetoothDevice defaultInstance) {
    super(defaultInstance);
  }

  public BluetoothDeviceBuilder setRemoteId(String value) {
    // Without this the apply call could change the default instance or a message returned earlier
    // by build.
    copyOnWrite();
    LorvevelBluetooth$BluetoothDevice.applyRemoteId(instance, value);
    return this;
  }

  public BluetoothDeviceBuilder setName(String value) {
    copyOnWrite();
    LorvevelBluetooth$BluetoothDevice.applyName(instance, value);
    return this;
  }

  public BluetoothDeviceBuilder setType(LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType value) {
    copyOnWrite();
    LorvevelBluetooth$BluetoothDevice.applyType(instance, value);
    return this;
  }
}
