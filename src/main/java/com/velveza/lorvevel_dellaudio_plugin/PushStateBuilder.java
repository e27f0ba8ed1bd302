package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * protobuf 消息构建器类
 * 
 * 继承关系：
 * - GeneratedMessageLite.Builder - 构建器基类
 * - MessageLiteOrBuilder - 消息构建器接口标准
 * 
 */
public final class PushStateBuilder extends
    GeneratedMessageLite.Builder<NotificationEvents$NotificationSubscription, PushStateBuilder> implements
    MessageLiteOrBuilder {
  /**
   * 构造函数 - 初始化构建器实例
   * 
   * @param defaultInstance 默认消息实例
   */
  public PushStateBuilder(
      NotificationEvents$NotificationSubscription defaultInstance) {
    // The base builder uses this default instance as the template for every message it builds.
    super(defaultInstance);
  }
}
