package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * 推送通知状态构建器
 * 
 * 用于构建 PushNotificationState 实例
 * 
 */
public final class PushNotificationStateBuilder extends
    GeneratedMessageLite.Builder implements
    MessageLiteOrBuilder {
  /**
   * The NEW_BUILDER case of the message's dynamicMethod calls this and always passes its
   * DEFAULT_INSTANCE.
   */
  public PushNotificationStateBuilder(
      GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
