/*
 * Lets protobuf look up a Push$PushNotificationState.AuthorizationState by its wire number,
 * handing back exactly what AuthorizationState.forNumber returns.
 */
package com.velveza.lorvevel_dellaudio_plugin;

/**
 * AuthorizationState 枚举值映射类
 *
 * - 实现 EnumLiteMap 接口提供枚举值映射功能
 * - 作用: 支持 AuthorizationState 类型的枚举值查找
 *
 */
public final class AuthorizationStateValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          Push$PushNotificationState.AuthorizationState> {
  @Override
  public final Push$PushNotificationState.AuthorizationState findValueByNumber(
      int number) {
    // Numbers 0 to 5 map to notDetermined through unknown, and anything else, such as 6 or -1,
    // gives null, so UNRECOGNIZED is never returned here.
    Push$PushNotificationState.AuthorizationState result = Push$PushNotificationState.AuthorizationState.forNumber(number);
    return result;
  }
}
