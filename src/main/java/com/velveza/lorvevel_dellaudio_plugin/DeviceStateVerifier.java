/*
 * Answers whether a wire number names a ConnectionState, using one shared stateless INSTANCE.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// ConnectionState 枚举值验证器
public final class DeviceStateVerifier
    implements
      com.google.protobuf.Internal.EnumVerifier {
  public static final DeviceStateVerifier INSTANCE =
      new DeviceStateVerifier();

  @Override
  public final boolean isInRange(int number) {
    LorvevelBluetooth$DeviceStateResponse.ConnectionState result = LorvevelBluetooth$DeviceStateResponse.ConnectionState.forNumber(number);
    // In range exactly when forNumber finds a constant rather than returning null.
    return result != null;
  }
}
