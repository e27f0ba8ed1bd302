package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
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

public final class Device$CurrentVgLanguage extends
    GeneratedMessageLite<Device$CurrentVgLanguage, BatteryInfoOptionsBuilder> implements
    MessageLiteOrBuilder {
  private Device$CurrentVgLanguage() {
  }
  public enum Language implements Internal.EnumLite {
    UNSPECIFIED(0),
    ENGLISH(1),
    FRENCH(3),
    GERMAN(2),
    SPANISH(5),
    CHINESE(22),
    JAPANESE(39),
    KOREAN(85),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>UNSPECIFIED = 0;</code>
     */
    public static final int UNSPECIFIED_VALUE = 0;
    /**
     * <code>ENGLISH = 1;</code>
     */
    public static final int ENGLISH_VALUE = 1;
    /**
     * <code>FRENCH = 3;</code>
     */
    public static final int FRENCH_VALUE = 3;
    /**
     * <code>GERMAN = 2;</code>
     */
    public static final int GERMAN_VALUE = 2;
    /**
     * <code>SPANISH = 5;</code>
     */
    public static final int SPANISH_VALUE = 5;
    /**
     * <code>CHINESE = 22;</code>
     */
    public static final int CHINESE_VALUE = 22;
    /**
     * <code>JAPANESE = 39;</code>
     */
    public static final int JAPANESE_VALUE = 39;
    /**
     * <code>KOREAN = 85;</code>
     */
    public static final int KOREAN_VALUE = 85;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Language valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static Language forNumber(int value) {
      switch (value) {
        case 0: return UNSPECIFIED;
        case 1: return ENGLISH;
        case 3: return FRENCH;
        case 2: return GERMAN;
        case 5: return SPANISH;
        case 22: return CHINESE;
        case 39: return JAPANESE;
        case 85: return KOREAN;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<Language> internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<Language>
        internalValueMap =
          new CurrentVgLanguageMap();
    public static Internal.EnumVerifier internalGetVerifier() {
      return CurrentVgLanguageVerifier.INSTANCE;
    }

    private final int value;
    private Language(int value) {
      this.value = value;
    }
  }

  public static final int CURRENT_FIELD_NUMBER = 1;
  private int current_;
  /**
   * @return The enum numeric value on the wire for current.
   */
  public int getCurrentValue() {
    return current_;
  }
  /**
   * @param value The enum numeric value on the wire for current to set.
   */
  private void setCurrentValue(int value) {
      current_ = value;
  }
  /**
   * @return The current.
   */
  public Language getCurrent() {
    Language result = Language.forNumber(current_);
    return result == null ? Language.UNRECOGNIZED : result;
  }
  /**
   * @param value The current to set.
   */
  private void setCurrent(Language value) {
    current_ = value.getNumber();
  }
  private void clearCurrent() {
    current_ = 0;
  }

  public static Device$CurrentVgLanguage parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Device$CurrentVgLanguage parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Device$CurrentVgLanguage parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Device$CurrentVgLanguage parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Device$CurrentVgLanguage parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Device$CurrentVgLanguage parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$CurrentVgLanguage parseFrom(
      InputStream input)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static Device$CurrentVgLanguage parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Device$CurrentVgLanguage parseDelimitedFrom(InputStream input)
      throws IOException {
          return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Device$CurrentVgLanguage parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
          return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Device$CurrentVgLanguage parseFrom(
      CodedInputStream input)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static Device$CurrentVgLanguage parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static BatteryInfoOptionsBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static BatteryInfoOptionsBuilder newBuilder(Device$CurrentVgLanguage prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  @SuppressWarnings({"unchecked", "fallthrough"})
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Device$CurrentVgLanguage();
      }
      case NEW_BUILDER: {
        return new BatteryInfoOptionsBuilder(DEFAULT_INSTANCE);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "current_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_PARSER: {
        Parser<Device$CurrentVgLanguage> parser = PARSER;
        if (parser == null) {
          synchronized (Device$CurrentVgLanguage.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser =
                      new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final Device$CurrentVgLanguage DEFAULT_INSTANCE;
  static {
    Device$CurrentVgLanguage defaultInstance = new Device$CurrentVgLanguage();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Device$CurrentVgLanguage.class, defaultInstance);
  }

  public static Device$CurrentVgLanguage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Device$CurrentVgLanguage> PARSER;

  public static Parser<Device$CurrentVgLanguage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
