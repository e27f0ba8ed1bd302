/*
 * Builder for LorvevelBluetooth$WriteCharacteristicRequest with no setters of its own, so fields
 * change only through the inherited GeneratedMessageLite.Builder methods.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * protobuf 消息构建器类
 *
 * - 继承 GeneratedMessageLite.Builder 提供 protobuf 消息构建功能
 * - 实现 MessageLiteOrBuilder 接口
 *
 */
public final class WriteCharacteristicRequestBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$WriteCharacteristicRequest, WriteCharacteristicRequestBuilder> implements
    MessageLiteOrBuilder {
  /**
   * 构造函数
   * 接收默认消息实例用于构建
   */
  public WriteCharacteristicRequestBuilder(
      LorvevelBluetooth$WriteCharacteristicRequest defaultInstance) {
    // The default instance passed here is the prototype the builder copies from.
    super(defaultInstance);
  }
}
