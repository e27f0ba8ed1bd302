/*
 * Reports whether a wire number is a known AppInfo$LEAProcess.GroupType: true only when
 * GroupType.forNumber returns a non-null constant.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// GroupType 枚举值验证器
public final class LeaProcessVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  public static final LeaProcessVerifier INSTANCE =
      new LeaProcessVerifier();

  @Override
  public final boolean isInRange(int number) {
    AppInfo$LEAProcess.GroupType result = AppInfo$LEAProcess.GroupType.forNumber(number);
    return result != null;
  }
}
