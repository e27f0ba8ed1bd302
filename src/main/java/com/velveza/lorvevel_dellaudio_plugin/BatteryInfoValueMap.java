package com.velveza.lorvevel_dellaudio_plugin;

/**
 * BatteryType值映射实现类
 * 
 * 核心功能：
 * - 实现 Internal.EnumLiteMap 接口
 * - 根据传入的整数值查找对应的 BatteryType 枚举
 * 
 */
public final class BatteryInfoValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          Device$BatteryInfo.BatteryType> {
  /**
   * 根据整数值查找对应的 BatteryType 枚举
   * @param number 枚举值的整数表示
   * @return 对应的 BatteryType 枚举值
   */
  @Override
  public final Device$BatteryInfo.BatteryType findValueByNumber(
      int number) {
    // Unknown numbers give null. The value is not replaced with a default BatteryType.
    Device$BatteryInfo.BatteryType result = Device$BatteryInfo.BatteryType.forNumber(number);
    return result;
  }
}
