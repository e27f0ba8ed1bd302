/*
 * Builder for NotificationEvents$NotificationSubscription.SubscriptionEvent with no setters of its
 * own, so editing goes only through the inherited GeneratedMessageLite.Builder methods; it also
 * carries the HeadsetEventOrBuilder type.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;

import lorvevel.plugin.HeadsetEventOrBuilder;

/**
 * protobuf 消息构建器实现类
 *
 * - 继承 GeneratedMessageLite.Builder 提供 protobuf 消息构建功能
 * - 实现 HeadsetEventOrBuilder 接口
 *
 */
public final class AppInfoOptionsBuilder
    extends
      GeneratedMessageLite.Builder<NotificationEvents$NotificationSubscription.SubscriptionEvent, AppInfoOptionsBuilder>
    implements
      HeadsetEventOrBuilder {
  /**
   * 构造函数
   * 接收默认消息实例用于构建
   */
  public AppInfoOptionsBuilder(
      NotificationEvents$NotificationSubscription.SubscriptionEvent defaultInstance) {
    // The base class keeps this default instance as the prototype the builder starts from.
    super(defaultInstance);
  }
}
