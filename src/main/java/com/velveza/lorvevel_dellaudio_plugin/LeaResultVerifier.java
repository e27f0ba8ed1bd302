/*
 * Reports whether a wire number is a known AppInfo$LEAResult.LeaModel by checking that
 * LeaModel.forNumber does not return null.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// LeaModel 枚举值验证器
public final class LeaResultVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  public static final LeaResultVerifier INSTANCE =
      new LeaResultVerifier();

  @Override
  public final boolean isInRange(int number) {
    AppInfo$LEAResult.LeaModel result = AppInfo$LEAResult.LeaModel.forNumber(number);
    return result != null;
  }
}
