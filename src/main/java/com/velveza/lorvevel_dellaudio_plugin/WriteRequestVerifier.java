/*
 * Checks whether a wire number is a known WriteCharacteristicType through one shared INSTANCE.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// 写入请求类型验证器
public final class WriteRequestVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  public static final WriteRequestVerifier INSTANCE =
      new WriteRequestVerifier();

  @Override
  public final boolean isInRange(int number) {
    LorvevelBluetooth$WriteCharacteristicRequest.WriteCharacteristicType result = LorvevelBluetooth$WriteCharacteristicRequest.WriteCharacteristicType.forNumber(number);
    // The answer is simply whether forNumber gave a constant instead of null.
    return result != null;
  }
}
