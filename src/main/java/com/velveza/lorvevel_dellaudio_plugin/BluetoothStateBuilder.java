/*
 * Builder for LorvevelBluetooth$BluetoothState whose single chainable setter stores a
 * BluetoothStateType through LorvevelBluetooth$BluetoothState.applyState after copying on write.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * protobuf 消息构建器类
 * 
 * 继承关系：
 * - GeneratedMessageLite.Builder - 构建器基类
 * - implements MessageLiteOrBuilder - 消息构建器接口标准
 * 
 */
public final class BluetoothStateBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$BluetoothState, BluetoothStateBuilder> implements
    MessageLiteOrBuilder {
  /**
   * 构造函数 - 初始化构建器实例
   * 
   * @param defaultInstance 默认消息实例
   */
  public BluetoothStateBuilder(
      LorvevelBluetooth$BluetoothState defaultInstance) {
    super(defaultInstance);
  }

  public BluetoothStateBuilder setState(LorvevelBluetooth$BluetoothState.BluetoothStateType value) {
    // Copying first keeps the shared default instance and earlier built messages from changing
    // when the state is written.
    copyOnWrite();
    LorvevelBluetooth$BluetoothState.applyState(instance, value);
    return this;
  }
}
