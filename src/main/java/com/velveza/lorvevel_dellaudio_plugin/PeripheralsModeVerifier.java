/*
 * Tells the protobuf lite runtime whether a wire number is a known Device$PeripheralsMode.Mode
 * value.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class PeripheralsModeVerifier implements
Internal.EnumVerifier {
  public static final PeripheralsModeVerifier INSTANCE =
      new PeripheralsModeVerifier();

  @Override
  public final boolean isInRange(int number) {
    // A number counts as in range only when forNumber does not return null for it.
    return Device$PeripheralsMode.Mode.forNumber(number) != null ;
  }
}
