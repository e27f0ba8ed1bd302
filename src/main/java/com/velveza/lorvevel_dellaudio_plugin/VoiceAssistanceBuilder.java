/*
 * Builder for Device$VoiceAssistance that adds one setter, which writes the assistant type through
 * the message's static helper.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class VoiceAssistanceBuilder extends
GeneratedMessageLite.Builder<Device$VoiceAssistance, VoiceAssistanceBuilder> implements
MessageLiteOrBuilder {
  public VoiceAssistanceBuilder(Device$VoiceAssistance instance) {
    super(instance);
  }

  public VoiceAssistanceBuilder setAssistanceType(Device$VoiceAssistance.VoiceAssistanceType value) {
    // copyOnWrite must run first so the change lands on a private copy and not on a message
    // already built.
    copyOnWrite();
    // The static helper is needed because setType is private; passing UNRECOGNIZED throws
    // IllegalArgumentException from getNumber.
    Device$VoiceAssistance.assignAssistanceType(instance, value);
    return this;
  }
}
