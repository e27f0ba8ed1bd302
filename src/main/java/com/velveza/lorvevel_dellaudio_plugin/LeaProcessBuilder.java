package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * protobuf 消息构建器实现类
 *
 * - 继承 GeneratedMessageLite.Builder 提供 protobuf 消息构建功能
 * - 实现 MessageLiteOrBuilder 接口
 *
 */
public final class LeaProcessBuilder extends
    GeneratedMessageLite.Builder<AppInfo$LEAProcess, LeaProcessBuilder> implements
    MessageLiteOrBuilder {
  /**
   * 构造函数
   * 接收默认消息实例用于构建
   */
  public LeaProcessBuilder(
      AppInfo$LEAProcess defaultInstance) {
    // The default instance passed here is the template the base builder copies before any change.
    super(defaultInstance);
  }
}
