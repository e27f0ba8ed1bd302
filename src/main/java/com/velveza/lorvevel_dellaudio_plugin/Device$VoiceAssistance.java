package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Device$VoiceAssistance extends
GeneratedMessageLite<Device$VoiceAssistance, VoiceAssistanceBuilder> implements
MessageLiteOrBuilder {
  private Device$VoiceAssistance() {
    type_ = 0;
  }
  public enum VoiceAssistanceType
      implements Internal.EnumLite {
    GOOGLE(0),
    ALEXA(1),
    SIRI(2),
    UNRECOGNIZED(-1),;

    public static final int GOOGLE_VALUE = 0;

    public static final int ALEXA_VALUE = 1;

    public static final int SIRI_VALUE = 2;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static VoiceAssistanceType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static VoiceAssistanceType forNumber(int value) {
      switch (value) {
        case 0: return GOOGLE;
        case 1: return ALEXA;
        case 2: return SIRI;
        default: return null;
      }
    }

    private static final Internal.EnumLiteMap
        internalValueMap =
          new VoiceAssistanceTypeValueMap();

    public static Internal.EnumLiteMap
        internalGetValueMap() {
      return internalValueMap;
    }

    public static Internal.EnumVerifier
        internalGetVerifier() {
      return VoiceAssistanceTypeVerifier.INSTANCE;
    }

    private final int value;

    private VoiceAssistanceType(int value) {
      this.value = value;
    }
  }

  public static final int TYPE_FIELD_NUMBER = 1;
  private int type_;
  /**
   * @return The enum numeric value on the wire for type.
   */
  public int getTypeValue() {
    return type_;
  }
  /**
   * @return The type, or UNRECOGNIZED for an unknown wire value.
   */
  public VoiceAssistanceType getType() {
    VoiceAssistanceType result = VoiceAssistanceType.forNumber(type_);
    return result == null ? VoiceAssistanceType.UNRECOGNIZED : result;
  }
  /**
   * @param value The type to set.
   */
  private void setType(VoiceAssistanceType value) {
    type_ = value.getNumber();
  }
  /**
   * @param value The enum numeric value on the wire for type.
   */
  private void setTypeValue(int value) {
      type_ = value;
  }
  private void clearType() {
    type_ = 0;
  }
  public static Device$VoiceAssistance parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Device$VoiceAssistance parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$VoiceAssistance parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Device$VoiceAssistance parseFrom(
      com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$VoiceAssistance parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Device$VoiceAssistance parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$VoiceAssistance parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Device$VoiceAssistance parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Device$VoiceAssistance parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Device$VoiceAssistance parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static VoiceAssistanceBuilder newBuilder() {
    return (VoiceAssistanceBuilder) DEFAULT_INSTANCE.createBuilder();
  }
  public static VoiceAssistanceBuilder newBuilder(Device$VoiceAssistance prototype) {
    return (VoiceAssistanceBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Device$VoiceAssistance parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static Device$VoiceAssistance parseDelimitedFrom(
      InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Device$VoiceAssistance getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
    case NEW_MUTABLE_INSTANCE:
      return new Device$VoiceAssistance();
    case NEW_BUILDER:
      return new VoiceAssistanceBuilder(DEFAULT_INSTANCE);
    case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "type_",
          };
          // Encoded field layout read by the lite runtime
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000" +
                  "\u0001\f";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
    case GET_DEFAULT_INSTANCE:
      return DEFAULT_INSTANCE;
    case GET_PARSER:
      {
        // Lazily create the shared parser with double-checked locking
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (Device$VoiceAssistance.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
    case GET_MEMOIZED_IS_INITIALIZED:
      return Byte.valueOf((byte) 1);
    case SET_MEMOIZED_IS_INITIALIZED:
      return null;
    }
    throw new UnsupportedOperationException();
  }

  private static final Device$VoiceAssistance DEFAULT_INSTANCE;
  static {
    Device$VoiceAssistance defaultInstance =
        new Device$VoiceAssistance();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(Device$VoiceAssistance.class, defaultInstance);
  }

  // Static entry point to the private setter
  public static void assignAssistanceType(Device$VoiceAssistance instance, VoiceAssistanceType type) {
    instance.setType(type);
  }

  private static volatile Parser
      PARSER;
}
