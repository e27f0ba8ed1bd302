package com.velveza.lorvevel_dellaudio_plugin;

/**
 * 蓝牙设备类型值映射类
 * 
 * 核心功能：
 * - 按数字值查找对应的 BluetoothDeviceType 枚举对象
 * - 实现 Internal.EnumLiteMap 接口
 * - 未知值返回 null
 * 
 */
public final class BluetoothDeviceValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType> {
  /**
   * 将数字值映射到枚举对象
   *
   * @param number 枚举的数字值
   * @return 对应的枚举对象，若找不到则返回null
   */
  @Override
  public final LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType findValueByNumber(
      int number) {
    // The result is passed on unwrapped and without a fallback, so a null from forNumber reaches
    // the caller as is.
    LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType result = LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType.forNumber(number);
    return result;
  }
}
