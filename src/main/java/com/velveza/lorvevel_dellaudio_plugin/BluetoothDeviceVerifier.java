package com.velveza.lorvevel_dellaudio_plugin;

/**
 * 蓝牙设备类型枚举验证器
 * 
 * 核心功能：
 * - 验证 BluetoothDeviceType 枚举值的有效性
 * - 实现 Internal.EnumVerifier 接口
 * - 通过 forNumber 方法检查枚举值，无效值返回 false
 * 
 */
public final class BluetoothDeviceVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  /**
   * 单例实例
   */
  public static final BluetoothDeviceVerifier INSTANCE =
      new BluetoothDeviceVerifier();

  /**
   * 验证枚举值是否有效
   *
   * @param number 枚举值对应的数字
   * @return 如果枚举值有效返回true，否则返回false
   */
  @Override
  public final boolean isInRange(int number) {
    // Validity depends only on forNumber. A constant added there is accepted here with no change
    // to this class.
    LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType result = LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType.forNumber(number);
    return result != null;
  }
}
