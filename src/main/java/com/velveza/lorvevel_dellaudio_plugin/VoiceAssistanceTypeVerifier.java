/*
 * Tells the protobuf lite runtime whether a wire number is a VoiceAssistanceType that forNumber
 * knows.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class VoiceAssistanceTypeVerifier implements
Internal.EnumVerifier {
  public static final VoiceAssistanceTypeVerifier INSTANCE =
      new VoiceAssistanceTypeVerifier();

  @Override
  public final boolean isInRange(int number) {
    // For example, 1 maps to ALEXA and passes, while 3 or -1 map to null and fail.
    return Device$VoiceAssistance.VoiceAssistanceType.forNumber(number) != null ;
  }
}
