/*
 * Builder for Push$PushNotificationState whose applyState copies on write and then stores the
 * enum's number in the state field through setStateOf.
 */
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
    GeneratedMessageLite.Builder<Push$PushNotificationState, PushNotificationStateBuilder> implements
    MessageLiteOrBuilder {
  public PushNotificationStateBuilder(
      Push$PushNotificationState defaultInstance) {
    super(defaultInstance);
  }

  /**
   * Sets the authorization state.
   */
  public PushNotificationStateBuilder applyState(Push$PushNotificationState.AuthorizationState value) {
    copyOnWrite();
    // Passing UNRECOGNIZED throws IllegalArgumentException, because setState calls getNumber on
    // it; any of the six named states, such as authorized, stores its number, here 2.
    Push$PushNotificationState.setStateOf(instance, value);
    return this;
  }
}
