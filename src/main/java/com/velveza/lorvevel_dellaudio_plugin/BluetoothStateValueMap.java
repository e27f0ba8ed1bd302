package com.velveza.lorvevel_dellaudio_plugin;

/**
 * BluetoothStateValueMap类 - 蓝牙状态类型到枚举值的映射实现
 * 
 * <p>核心功能：
 * <ul>
 *   <li>根据整数值查找对应的 BluetoothStateType 枚举
 *   <li>实现 EnumLiteMap 接口
 * </ul>
 * 
 */
public final class BluetoothStateValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          LorvevelBluetooth$BluetoothState.BluetoothStateType> {
  /**
   * 根据整数值查找对应的 BluetoothStateType 枚举值
   * @param number 枚举值的整数表示
   * @return 对应的 BluetoothStateType 枚举值
   */
  @Override
  public final LorvevelBluetooth$BluetoothState.BluetoothStateType findValueByNumber(
      int number) {
    // The result may be null when the number has no BluetoothStateType. It is passed on unchanged,
    // so callers must handle null.
    LorvevelBluetooth$BluetoothState.BluetoothStateType result = LorvevelBluetooth$BluetoothState.BluetoothStateType.forNumber(number);
    return result;
  }
}
