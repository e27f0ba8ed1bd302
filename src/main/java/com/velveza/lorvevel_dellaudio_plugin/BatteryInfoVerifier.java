package com.velveza.lorvevel_dellaudio_plugin;

/**
 * 电池类型枚举验证器
 * 
 * 核心功能：
 * - 实现 Internal.EnumVerifier 接口，验证 BatteryType 枚举值的有效性
 * - 判断给定的整数值是否对应有效的电池类型
 * 
 */
public final class BatteryInfoVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  public static final BatteryInfoVerifier INSTANCE =
      new BatteryInfoVerifier();

  /**
   * 验证电池类型的有效性
   * @param number 枚举值的整数表示
   * @return 如果枚举值有效返回 true，否则返回 false
   */
  @Override
  public final boolean isInRange(int number) {
    // The range check is left entirely to forNumber. A null result means the number is not a valid
    // BatteryType.
    Device$BatteryInfo.BatteryType result = Device$BatteryInfo.BatteryType.forNumber(number);
    return result != null;
  }
}
