/*
 * Lets the protobuf lite runtime turn a wire number into a Device$QueryDeviceType.DeviceType
 * constant by calling its forNumber.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class QueryDeviceTypeValueMap implements
Internal.EnumLiteMap {
  @Override
  public final Internal.EnumLite findValueByNumber(int number) {
    return Device$QueryDeviceType.DeviceType.forNumber(number);
  }

}
