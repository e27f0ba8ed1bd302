/*
 * Tells the protobuf lite runtime whether a wire number is a known
 * Device$QueryDeviceType.DeviceType value.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class QueryDeviceTypeVerifier implements
Internal.EnumVerifier {
  public static final QueryDeviceTypeVerifier INSTANCE =
      new QueryDeviceTypeVerifier();

  @Override
  public final boolean isInRange(int number) {
    // A number counts as in range only when forNumber does not return null for it.
    return Device$QueryDeviceType.DeviceType.forNumber(number) != null ;
  }
}
