/*
 * Tells protobuf whether a wire number is a known AuthorizationState, through one shared INSTANCE
 * that AuthorizationState.internalGetVerifier hands out.
 */
package com.velveza.lorvevel_dellaudio_plugin;

/**
 * AuthorizationState 枚举验证类
 *
 * - 实现 EnumVerifier 接口验证枚举值有效性
 * - 单例用于 protobuf 枚举验证
 * - 作用: 验证枚举值是否在有效范围内
 *
 */
public final class AuthorizationStateVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  public static final AuthorizationStateVerifier INSTANCE =
      new AuthorizationStateVerifier();

  @Override
  public final boolean isInRange(int number) {
    Push$PushNotificationState.AuthorizationState result = Push$PushNotificationState.AuthorizationState.forNumber(number);
    // True only for 0 to 5: isInRange(2) is true, and isInRange(-1) is false because forNumber has
    // no case for -1.
    return result != null;
  }
}
