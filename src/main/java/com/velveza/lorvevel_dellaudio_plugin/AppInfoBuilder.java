package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;

import lorvevel.plugin.EventSourceOrBuilder;

/**
 * protobuf 消息构建器实现类
 *
 * - 继承 GeneratedMessageLite.Builder 提供 protobuf 消息构建功能
 * - 实现 EventSourceOrBuilder 接口
 *
 */
public final class AppInfoBuilder
    extends
      GeneratedMessageLite.Builder<NotificationEvents$NotificationMessage.DataMessage, AppInfoBuilder>
    implements
      EventSourceOrBuilder {
  /**
   * 构造函数
   * 接收默认消息实例用于构建
   *
   */
  public AppInfoBuilder(
      NotificationEvents$NotificationMessage.DataMessage defaultInstance) {
    // The default instance passed here is the template the base builder starts from and copies
    // when a change is first made.
    super(defaultInstance);
  }
}
