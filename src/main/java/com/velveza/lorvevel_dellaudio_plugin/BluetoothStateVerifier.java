package com.velveza.lorvevel_dellaudio_plugin;

/**
 * 蓝牙状态类型枚举值验证器
 * 
 * 核心功能：
 * - 验证 BluetoothStateType 枚举值的有效性
 * - 实现 Internal.EnumVerifier 接口
 * 
 * 设计特点：
 * - 静态单例实例
 * - 基于 forNumber 方法进行验证
 * 
 */
public final class BluetoothStateVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  /**
   * 单例 BluetoothStateVerifier 实例
   */
  public static final BluetoothStateVerifier INSTANCE =
      new BluetoothStateVerifier();

  /**
   * 验证枚举值是否有效
   *
   * @param number 枚举值对应的数字
   * @return 如果枚举值有效返回true，否则返回false
   */
  @Override
  public final boolean isInRange(int number) {
    // This class adds no range of its own. Any number that forNumber maps to a constant is valid,
    // and any other number is rejected.
    LorvevelBluetooth$BluetoothState.BluetoothStateType result = LorvevelBluetooth$BluetoothState.BluetoothStateType.forNumber(number);
    return result != null;
  }
}
