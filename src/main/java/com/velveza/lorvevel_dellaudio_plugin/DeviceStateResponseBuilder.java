/*
 * Builder for LorvevelBluetooth$DeviceStateResponse with two chainable setters, one for the remote
 * id and one for the ConnectionState, each copying on write before the static apply method writes
 * the field.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * DeviceStateResponseBuilder 类 - protobuf 消息构建器
 * 
 * 该类继承自 GeneratedMessageLite.Builder 并实现了 MessageLiteOrBuilder 接口。
 * 
 */
public final class DeviceStateResponseBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$DeviceStateResponse, DeviceStateResponseBuilder> implements
    MessageLiteOrBuilder {
  /**
   * 构造函数，创建 DeviceStateResponseBuilder
   * @param defaultInstance 默认消息实例
   */
  public DeviceStateResponseBuilder(
      LorvevelBluetooth$DeviceStateResponse defaultInstance) {
    super(defaultInstance);
  }

  public DeviceStateResponseBuilder setRemoteId(String value) {
    // Both setters need this step first so the default instance and any message already built are
    // not changed.
    copyOnWrite();
    LorvevelBluetooth$DeviceStateResponse.applyRemoteId(instance, value);
    return this;
  }

  /**
   * The two setters may be called in any order, since each writes its own field and returns this.
   */
  public DeviceStateResponseBuilder setState(LorvevelBluetooth$DeviceStateResponse.ConnectionState value) {
    copyOnWrite();
    LorvevelBluetooth$DeviceStateResponse.applyState(instance, value);
    return this;
  }
}
