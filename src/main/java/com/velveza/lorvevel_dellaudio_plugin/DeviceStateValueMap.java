/*
 * Maps a wire number to a LorvevelBluetooth$DeviceStateResponse.ConnectionState for protobuf
 * lookups.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// ConnectionState 枚举值映射
public final class DeviceStateValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          LorvevelBluetooth$DeviceStateResponse.ConnectionState> {
  @Override
  public final LorvevelBluetooth$DeviceStateResponse.ConnectionState findValueByNumber(
      int number) {
    // No extra check is done, so whatever forNumber returns, null included, goes back to the
    // caller.
    LorvevelBluetooth$DeviceStateResponse.ConnectionState result = LorvevelBluetooth$DeviceStateResponse.ConnectionState.forNumber(number);
    return result;
  }
}
