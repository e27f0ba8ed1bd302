package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import lorvevel.plugin.ProtoMessageQ;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Device$DeviceGeneral extends
    GeneratedMessageLite<Device$DeviceGeneral, ProtoMessageQ> implements
    MessageLiteOrBuilder {
  private Device$DeviceGeneral() {
    key_ = "";
    value_ = "";
  }

  public static final int KEY_FIELD_NUMBER = 1;
  private String key_;
  /**
   * @return The key.
   */
  public String getKey() {
    return key_;
  }
  /**
   * @return The bytes for key.
   */
  public com.google.protobuf.ByteString getKeyBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(key_);
  }
  /**
   * @param value The key to set.
   */
  private void setKey(String value) {
    value.getClass();
    key_ = value;
  }
  /**
   * @param value The bytes for key to set.
   */
  private void setKeyBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    key_ = value.toStringUtf8();
  }
  private void clearKey() {
    key_ = getDefaultInstance().getKey();
  }

  public static final int VALUE_FIELD_NUMBER = 2;
  private String value_;
  /**
   * @return The value.
   */
  public String getValue() {
    return value_;
  }
  /**
   * @return The bytes for value.
   */
  public com.google.protobuf.ByteString getValueBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(value_);
  }
  /**
   * @param value The value to set.
   */
  private void setValue(String value) {
    value.getClass();
    value_ = value;
  }
  /**
   * @param value The bytes for value to set.
   */
  private void setValueBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    value_ = value.toStringUtf8();
  }
  private void clearValue() {
    value_ = getDefaultInstance().getValue();
  }

  public static Device$DeviceGeneral parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Device$DeviceGeneral parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Device$DeviceGeneral parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Device$DeviceGeneral parseFrom(
      com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Device$DeviceGeneral parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Device$DeviceGeneral parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Device$DeviceGeneral parseFrom(
      InputStream input)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static Device$DeviceGeneral parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Device$DeviceGeneral parseDelimitedFrom(InputStream input)
      throws IOException {
          return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Device$DeviceGeneral parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
          return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Device$DeviceGeneral parseFrom(
      CodedInputStream input)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static Device$DeviceGeneral parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ProtoMessageQ newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static ProtoMessageQ newBuilder(Device$DeviceGeneral prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  @SuppressWarnings({"unchecked", "fallthrough"})
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Device$DeviceGeneral();
      }
      case NEW_BUILDER: {
        return new ProtoMessageQ(DEFAULT_INSTANCE);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "key_",
            "value_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_PARSER: {
        Parser<Device$DeviceGeneral> parser = PARSER;
        if (parser == null) {
          synchronized (Device$DeviceGeneral.class) {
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


  private static final Device$DeviceGeneral DEFAULT_INSTANCE;
  static {
    Device$DeviceGeneral defaultInstance = new Device$DeviceGeneral();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Device$DeviceGeneral.class, defaultInstance);
  }

  public static Device$DeviceGeneral getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Device$DeviceGeneral> PARSER;

  public static Parser<Device$DeviceGeneral> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
