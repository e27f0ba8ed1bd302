package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Device$FindMyBudsInfo extends GeneratedMessageLite<Device$FindMyBudsInfo, DeviceBuilders.FindMyBudsInfoBuilder> implements MessageLiteOrBuilder {
   public static final int ALERTON_FIELD_NUMBER = 2;
   public static final int LIGHTON_FIELD_NUMBER = 1;
   public static final int RECEPIENT_FIELD_NUMBER = 3;
   private static final Device$FindMyBudsInfo DEFAULT_INSTANCE = new Device$FindMyBudsInfo();
   private static volatile Parser PARSER;
   private boolean alertOn_;
   private boolean lightOn_;
   private String recepient_ = "";

   private Device$FindMyBudsInfo() {
   }

   private void clearAlertOn() {
      this.alertOn_ = false;
   }

   public boolean getAlertOn() {
      return this.alertOn_;
   }

   private void setAlertOn(boolean value) {
      this.alertOn_ = value;
   }

   private void clearLightOn() {
      this.lightOn_ = false;
   }

   public boolean getLightOn() {
      return this.lightOn_;
   }

   private void setLightOn(boolean value) {
      this.lightOn_ = value;
   }

   private void clearRecepient() {
      this.recepient_ = getDefaultInstance().getRecepient();
   }

   public String getRecepient() {
      return this.recepient_;
   }

   public ByteString getRecepientBytes() {
      return ByteString.copyFromUtf8(this.recepient_);
   }

   private void setRecepient(String value) {
      value.getClass();
      this.recepient_ = value;
   }

   private void setRecepientBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.recepient_ = value.toStringUtf8();
   }

   public static DeviceBuilders.FindMyBudsInfoBuilder newBuilder() {
      return (DeviceBuilders.FindMyBudsInfoBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   public static DeviceBuilders.FindMyBudsInfoBuilder newBuilder(Device$FindMyBudsInfo prototype) {
      return (DeviceBuilders.FindMyBudsInfoBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static Device$FindMyBudsInfo parseDelimitedFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static Device$FindMyBudsInfo parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
         throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
   }

   public static Device$FindMyBudsInfo parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Device$FindMyBudsInfo parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
   }

   public static Device$FindMyBudsInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Device$FindMyBudsInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Device$FindMyBudsInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Device$FindMyBudsInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Device$FindMyBudsInfo parseFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static Device$FindMyBudsInfo parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
         throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
   }

   public static Device$FindMyBudsInfo parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Device$FindMyBudsInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
         throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Device$FindMyBudsInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new Device$FindMyBudsInfo();
         case NEW_BUILDER:
            return new DeviceBuilders.FindMyBudsInfoBuilder(DEFAULT_INSTANCE);
         case BUILD_MESSAGE_INFO:
            // Field names in wire order, matched to the encoded schema string below
            Object[] fieldNames = new Object[]{"lightOn_", "alertOn_", "recepient_"};
            String info = "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0007\u0002\u0007\u0003Ȉ";
            return newMessageInfo(DEFAULT_INSTANCE, info, fieldNames);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            Parser parser = PARSER;
            if (parser == null) {
               synchronized(Device$FindMyBudsInfo.class) {
                  parser = PARSER;
                  if (parser == null) {
                     parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                     PARSER = parser;
                  }
               }
            }

            return parser;
         case GET_MEMOIZED_IS_INITIALIZED:
            return (byte)1;
         case SET_MEMOIZED_IS_INITIALIZED:
            return null;
         default:
            throw new UnsupportedOperationException();
      }
   }

   static {
      registerDefaultInstance(Device$FindMyBudsInfo.class, DEFAULT_INSTANCE);
   }
}
