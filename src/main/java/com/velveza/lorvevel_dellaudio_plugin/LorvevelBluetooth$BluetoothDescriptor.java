package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.EventIdBuilder;
import lorvevel.plugin.EventIdBuilderOrBuilder;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LorvevelBluetooth$BluetoothDescriptor extends GeneratedMessageLite<LorvevelBluetooth$BluetoothDescriptor, EventIdBuilder> implements EventIdBuilderOrBuilder {
     public static final int CHARACTERISTICUUID_FIELD_NUMBER = 4;
     private static final LorvevelBluetooth$BluetoothDescriptor DEFAULT_INSTANCE;
     private static volatile Parser PARSER = null;
     public static final int REMOTE_ID_FIELD_NUMBER = 2;
     public static final int SERVICEUUID_FIELD_NUMBER = 3;
     public static final int UUID_FIELD_NUMBER = 1;
     public static final int VALUE_FIELD_NUMBER = 5;
     private String characteristicUuid_ = "";
     private String remoteId_ = "";
     private String serviceUuid_ = "";
     private ByteString value_;
     private String uuid_ = "";

     private LorvevelBluetooth$BluetoothDescriptor() {
          this.value_ = ByteString.EMPTY;
     }

     private void setCharacteristicUuid(String str) {
          str.getClass();
          this.characteristicUuid_ = str;
     }

     private void setCharacteristicUuidBytes(ByteString byteString) {
          AbstractMessageLite.checkByteStringIsUtf8(byteString);
          this.characteristicUuid_ = byteString.toStringUtf8();
     }

     private void clearCharacteristicUuid() {
          this.characteristicUuid_ = getDefaultInstance().getCharacteristicUuid();
     }

     private void setRemoteId(String str) {
          str.getClass();
          this.remoteId_ = str;
     }

     private void setRemoteIdBytes(ByteString byteString) {
          AbstractMessageLite.checkByteStringIsUtf8(byteString);
          this.remoteId_ = byteString.toStringUtf8();
     }

     private void clearRemoteId() {
          this.remoteId_ = getDefaultInstance().getRemoteId();
     }

     private void setServiceUuid(String str) {
          str.getClass();
          this.serviceUuid_ = str;
     }

     private void setServiceUuidBytes(ByteString byteString) {
          AbstractMessageLite.checkByteStringIsUtf8(byteString);
          this.serviceUuid_ = byteString.toStringUtf8();
     }

     private void clearServiceUuid() {
          this.serviceUuid_ = getDefaultInstance().getServiceUuid();
     }

     private void setUuid(String str) {
          str.getClass();
          this.uuid_ = str;
     }

     private void setUuidBytes(ByteString byteString) {
          AbstractMessageLite.checkByteStringIsUtf8(byteString);
          this.uuid_ = byteString.toStringUtf8();
     }

     private void clearUuid() {
          this.uuid_ = getDefaultInstance().getUuid();
     }

     private void setValue(ByteString byteString) {
          byteString.getClass();
          this.value_ = byteString;
     }

     private void clearValue() {
          this.value_ = getDefaultInstance().getValue();
     }

     public static LorvevelBluetooth$BluetoothDescriptor getDefaultInstance() {
          return DEFAULT_INSTANCE;
     }

     public static EventIdBuilder newBuilder() {
          return (EventIdBuilder) ((EventIdBuilder) DEFAULT_INSTANCE.createBuilder());
     }

     public static EventIdBuilder newBuilder(LorvevelBluetooth$BluetoothDescriptor descriptor) {
          return (EventIdBuilder) ((EventIdBuilder) DEFAULT_INSTANCE.createBuilder(descriptor));
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseDelimitedFrom(InputStream inputStream) throws IOException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(InputStream inputStream) throws IOException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(CodedInputStream codedInputStream) throws IOException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
     }

     public static LorvevelBluetooth$BluetoothDescriptor parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
          return (LorvevelBluetooth$BluetoothDescriptor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
     }

     public static Parser parser() {
          return DEFAULT_INSTANCE.getParserForType();
     }

     @Override
     public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
          switch (method) {
               case NEW_MUTABLE_INSTANCE:
                    return new LorvevelBluetooth$BluetoothDescriptor();
               case NEW_BUILDER:
                    return new EventIdBuilder(DEFAULT_INSTANCE);
               case BUILD_MESSAGE_INFO:
                    Object[] messageInfoObjects = {"uuid_", "remoteId_", "serviceUuid_", "characteristicUuid_", "value_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\0\u0005\0\0\u0001\u0005\u0005\0\0\0\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\n", messageInfoObjects);
               case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
               case GET_PARSER:
                    Parser parser = PARSER;
                    if (parser == null) {
                         synchronized (LorvevelBluetooth$BluetoothDescriptor.class) {
                              parser = PARSER;
                              if (parser == null) {
                                   parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                   PARSER = parser;
                              }
                         }
                    }
                    return parser;
               case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
               case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
               default:
                    throw new UnsupportedOperationException();
          }
     }

     public String getCharacteristicUuid() {
          return this.characteristicUuid_;
     }

     public ByteString getCharacteristicUuidBytes() {
          return ByteString.copyFromUtf8(this.characteristicUuid_);
     }

     public String getRemoteId() {
          return this.remoteId_;
     }

     public ByteString getRemoteIdBytes() {
          return ByteString.copyFromUtf8(this.remoteId_);
     }

     public String getServiceUuid() {
          return this.serviceUuid_;
     }

     public ByteString getServiceUuidBytes() {
          return ByteString.copyFromUtf8(this.serviceUuid_);
     }

     public String getUuid() {
          return this.uuid_;
     }

     public ByteString getUuidBytes() {
          return ByteString.copyFromUtf8(this.uuid_);
     }

     public ByteString getValue() {
          return this.value_;
     }

     static {
          LorvevelBluetooth$BluetoothDescriptor instance = new LorvevelBluetooth$BluetoothDescriptor();
          DEFAULT_INSTANCE = instance;
          GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$BluetoothDescriptor.class, instance);
     }
}
