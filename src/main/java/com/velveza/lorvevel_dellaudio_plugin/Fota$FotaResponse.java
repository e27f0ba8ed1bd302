package com.velveza.lorvevel_dellaudio_plugin;


import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Fota$FotaResponse extends
GeneratedMessageLite<Fota$FotaResponse, FotaResponseBuilder> implements
MessageLiteOrBuilder {
  private Fota$FotaResponse() {
    fotaStatus_ = "";
  }
  public static final int FOTA_STATUS_FIELD_NUMBER = 1;
  private String fotaStatus_;
  /**
   * @return The fotaStatus.
   */
  public String getFotaStatus() {
    return fotaStatus_;
  }
  /**
   * @return The bytes for fotaStatus.
   */
  public com.google.protobuf.ByteString
      getFotaStatusBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(fotaStatus_);
  }
  /**
   * @param value The fotaStatus to set.
   */
  private void setFotaStatus(
      String value) {
    value.getClass();
  
    fotaStatus_ = value;
  }
  private void clearFotaStatus() {
    
    fotaStatus_ = getDefaultInstance().getFotaStatus();
  }
  /**
   * @param value The bytes for fotaStatus to set.
   */
  private void setFotaStatusBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    fotaStatus_ = value.toStringUtf8();
  }

  public static final int PERCENTAGE_FIELD_NUMBER = 2;
  private int percentage_;
  /**
   * @return The percentage.
   */
  public int getPercentage() {
    return percentage_;
  }
  /**
   * @param value The percentage to set.
   */
  private void setPercentage(int value) {
    
    percentage_ = value;
  }
  private void clearPercentage() {

    percentage_ = 0;
  }
  public static Fota$FotaResponse parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Fota$FotaResponse parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Fota$FotaResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Fota$FotaResponse parseFrom(
      com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Fota$FotaResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Fota$FotaResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Fota$FotaResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Fota$FotaResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Fota$FotaResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }

  public static Fota$FotaResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static FotaResponseBuilder newBuilder() {
    return (FotaResponseBuilder) DEFAULT_INSTANCE.createBuilder();
  }
  public static FotaResponseBuilder newBuilder(Fota$FotaResponse prototype) {
    return (FotaResponseBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Fota$FotaResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static Fota$FotaResponse parseDelimitedFrom(
      InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Fota$FotaResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
    case NEW_MUTABLE_INSTANCE:
      return new Fota$FotaResponse();
    case NEW_BUILDER:
      return new FotaResponseBuilder(DEFAULT_INSTANCE);
    case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "fotaStatus_",
            "percentage_",
          };
          // Encoded field layout read by the lite runtime
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000" +
                  "\u0001\u0208\u0002\u0004";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
    case GET_DEFAULT_INSTANCE:
      return DEFAULT_INSTANCE;
    case GET_PARSER:
      {
        // Lazily create the shared parser with double-checked locking
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (Fota$FotaResponse.class) {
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

  private static final Fota$FotaResponse DEFAULT_INSTANCE;
  static {
    Fota$FotaResponse defaultInstance =
        new Fota$FotaResponse();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(Fota$FotaResponse.class, defaultInstance);
  }

  // Static entry points to the private setters
  public static void assignFotaStatus(Fota$FotaResponse instance, String fotaStatus) {
    instance.setFotaStatus(fotaStatus);
  }

  public static void assignPercentage(Fota$FotaResponse instance, int percentage) {
    instance.setPercentage(percentage);
  }
  private static volatile Parser
      PARSER;
}
