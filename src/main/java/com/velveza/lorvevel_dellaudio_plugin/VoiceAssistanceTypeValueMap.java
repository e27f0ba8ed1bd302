/*
 * Maps a wire number to a VoiceAssistanceType: 0 gives GOOGLE, 1 ALEXA, 2 SIRI, and any other
 * number null.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class VoiceAssistanceTypeValueMap implements
Internal.EnumLiteMap {
  @Override
  public final Internal.EnumLite findValueByNumber(int number) {
    return Device$VoiceAssistance.VoiceAssistanceType.forNumber(number);
  }

}
