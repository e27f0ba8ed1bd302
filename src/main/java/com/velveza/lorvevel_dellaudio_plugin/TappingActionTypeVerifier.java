/*
 * Tells the protobuf lite runtime whether a wire number is a TappingActionType that forNumber
 * knows.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class TappingActionTypeVerifier implements
Internal.EnumVerifier {
  public static final TappingActionTypeVerifier INSTANCE =
      new TappingActionTypeVerifier();

  @Override
  public final boolean isInRange(int number) {
    // For example, 2 maps to ANC and passes, while 4 or -1 map to null and fail.
    return Device$TappingActionData.TappingActionType.forNumber(number) != null ;
  }
}
