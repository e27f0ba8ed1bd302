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

public final class Device$TappingActionData extends
GeneratedMessageLite<Device$TappingActionData, TappingActionDataBuilder> implements
MessageLiteOrBuilder {
  private Device$TappingActionData() {
    type_ = 0;
  }
  public enum TappingActionType
      implements Internal.EnumLite {
    DEFAULT(0),
    DISABLE(1),
    ANC(2),
    SHARE_MODE(3),
    UNRECOGNIZED(-1),;

    public static final int DEFAULT_VALUE = 0;

    public static final int DISABLE_VALUE = 1;

    public static final int ANC_VALUE = 2;

    public static final int SHARE_MODE_VALUE = 3;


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
    public static TappingActionType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static TappingActionType forNumber(int value) {
      switch (value) {
        case 0: return DEFAULT;
        case 1: return DISABLE;
        case 2: return ANC;
        case 3: return SHARE_MODE;
        default: return null;
      }
    }

    private static final Internal.EnumLiteMap
        internalValueMap =
          new TappingActionTypeValueMap();

    public static Internal.EnumLiteMap
        internalGetValueMap() {
      return internalValueMap;
    }

    public static Internal.EnumVerifier
        internalGetVerifier() {
      return TappingActionTypeVerifier.INSTANCE;
    }

    private final int value;

    private TappingActionType(int value) {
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
  public TappingActionType getType() {
    TappingActionType result = TappingActionType.forNumber(type_);
    return result == null ? TappingActionType.UNRECOGNIZED : result;
  }
  /**
   * @param value The type to set.
   */
  private void setType(TappingActionType value) {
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
  public static Device$TappingActionData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Device$TappingActionData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$TappingActionData parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Device$TappingActionData parseFrom(
      com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$TappingActionData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Device$TappingActionData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$TappingActionData parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Device$TappingActionData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Device$TappingActionData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Device$TappingActionData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static TappingActionDataBuilder newBuilder() {
    return (TappingActionDataBuilder) DEFAULT_INSTANCE.createBuilder();
  }
  public static TappingActionDataBuilder newBuilder(Device$TappingActionData prototype) {
    return (TappingActionDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Device$TappingActionData parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static Device$TappingActionData parseDelimitedFrom(
      InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Device$TappingActionData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
    case NEW_MUTABLE_INSTANCE:
      return new Device$TappingActionData();
    case NEW_BUILDER:
      return new TappingActionDataBuilder(DEFAULT_INSTANCE);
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
          synchronized (Device$TappingActionData.class) {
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

  private static final Device$TappingActionData DEFAULT_INSTANCE;
  static {
    Device$TappingActionData defaultInstance =
        new Device$TappingActionData();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(Device$TappingActionData.class, defaultInstance);
  }

  private static volatile Parser
      PARSER;
}
