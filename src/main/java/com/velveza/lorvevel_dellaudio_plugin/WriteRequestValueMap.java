/*
 * Lets protobuf turn a wire number into a
 * LorvevelBluetooth$WriteCharacteristicRequest.WriteCharacteristicType.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// WriteCharacteristicType 枚举值映射
public final class WriteRequestValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          LorvevelBluetooth$WriteCharacteristicRequest.WriteCharacteristicType> {
  @Override
  public final LorvevelBluetooth$WriteCharacteristicRequest.WriteCharacteristicType findValueByNumber(
      int number) {
    // The result of forNumber is returned as is, so a number with no matching constant yields
    // whatever forNumber gives for it, including null.
    LorvevelBluetooth$WriteCharacteristicRequest.WriteCharacteristicType result = LorvevelBluetooth$WriteCharacteristicRequest.WriteCharacteristicType.forNumber(number);
    return result;
  }
}
