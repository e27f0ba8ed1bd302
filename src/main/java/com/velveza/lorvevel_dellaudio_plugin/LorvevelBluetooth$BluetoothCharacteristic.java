package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.EventIdBuilderOrBuilder;
import lorvevel.plugin.EventIdOrBuilder;
import lorvevel.plugin.ProtoMessageE;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class LorvevelBluetooth$BluetoothCharacteristic extends GeneratedMessageLite<LorvevelBluetooth$BluetoothCharacteristic, ProtoMessageE> implements EventIdOrBuilder {
     public static final int DESCRIPTORS_FIELD_NUMBER = 5;
     private static final LorvevelBluetooth$BluetoothCharacteristic DEFAULT_INSTANCE;
     private static volatile Parser PARSER = null;
     public static final int PROPERTIES_FIELD_NUMBER = 6;
     public static final int REMOTE_ID_FIELD_NUMBER = 2;
     public static final int SECONDARYSERVICEUUID_FIELD_NUMBER = 4;
     public static final int SERVICEUUID_FIELD_NUMBER = 3;
     public static final int UUID_FIELD_NUMBER = 1;
     public static final int VALUE_FIELD_NUMBER = 7;
     private int bitField0_;
     private LorvevelBluetooth$CharacteristicProperties properties_;
     private Internal.ProtobufList descriptors_ = GeneratedMessageLite.emptyProtobufList();
     private String remoteId_ = "";
     private String secondaryServiceUuid_ = "";
     private String serviceUuid_ = "";
     private ByteString value_;
     private String uuid_ = "";

     private LorvevelBluetooth$BluetoothCharacteristic() {
          this.value_ = ByteString.EMPTY;
     }

     private void addDescriptors(LorvevelBluetooth$BluetoothDescriptor descriptor) {
          descriptor.getClass();
          ensureDescriptorsIsMutable();
          this.descriptors_.add(descriptor);
     }

     private void addDescriptors(int i, LorvevelBluetooth$BluetoothDescriptor descriptor) {
          descriptor.getClass();
          ensureDescriptorsIsMutable();
          this.descriptors_.add(i, descriptor);
     }

     private void addAllDescriptors(Iterable<? extends LorvevelBluetooth$BluetoothDescriptor> iterable) {
          ensureDescriptorsIsMutable();
          AbstractMessageLite.addAll(iterable, (List) this.descriptors_);
     }

     private void clearDescriptors() {
          this.descriptors_ = emptyProtobufList();
     }

     private void removeDescriptors(int i) {
          ensureDescriptorsIsMutable();
          this.descriptors_.remove(i);
     }

     private void setDescriptors(int i, LorvevelBluetooth$BluetoothDescriptor descriptor) {
          descriptor.getClass();
          ensureDescriptorsIsMutable();
          this.descriptors_.set(i, descriptor);
     }

     private void setProperties(LorvevelBluetooth$CharacteristicProperties properties) {
          properties.getClass();
          this.properties_ = properties;
          this.bitField0_ |= 1;
     }

     private void mergeProperties(LorvevelBluetooth$CharacteristicProperties properties) {
          properties.getClass();
          LorvevelBluetooth$CharacteristicProperties currentProperties = this.properties_;
          if (currentProperties == null || currentProperties == LorvevelBluetooth$CharacteristicProperties.getDefaultInstance()) {
               this.properties_ = properties;
          } else {
               CharacteristicPropertiesBuilder builder = LorvevelBluetooth$CharacteristicProperties.newBuilder(this.properties_);
               builder.mergeFrom(properties);
               this.properties_ = (LorvevelBluetooth$CharacteristicProperties) builder.buildPartial();
          }
          this.bitField0_ |= 1;
     }

     private void clearProperties() {
          this.properties_ = null;
          this.bitField0_ &= -2;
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

     private void setSecondaryServiceUuid(String str) {
          str.getClass();
          this.secondaryServiceUuid_ = str;
     }

     private void setSecondaryServiceUuidBytes(ByteString byteString) {
          AbstractMessageLite.checkByteStringIsUtf8(byteString);
          this.secondaryServiceUuid_ = byteString.toStringUtf8();
     }

     private void clearSecondaryServiceUuid() {
          this.secondaryServiceUuid_ = getDefaultInstance().getSecondaryServiceUuid();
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

     private void ensureDescriptorsIsMutable() {
          Internal.ProtobufList descriptors = this.descriptors_;
          if (!descriptors.isModifiable()) {
               this.descriptors_ = GeneratedMessageLite.mutableCopy(descriptors);
          }
     }

     public static LorvevelBluetooth$BluetoothCharacteristic getDefaultInstance() {
          return DEFAULT_INSTANCE;
     }

     public static ProtoMessageE newBuilder() {
          return (ProtoMessageE) ((ProtoMessageE) DEFAULT_INSTANCE.createBuilder());
     }

     public static ProtoMessageE newBuilder(LorvevelBluetooth$BluetoothCharacteristic characteristic) {
          return (ProtoMessageE) ((ProtoMessageE) DEFAULT_INSTANCE.createBuilder(characteristic));
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseDelimitedFrom(InputStream inputStream) throws IOException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(InputStream inputStream) throws IOException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(CodedInputStream codedInputStream) throws IOException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
     }

     public static LorvevelBluetooth$BluetoothCharacteristic parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
          return (LorvevelBluetooth$BluetoothCharacteristic) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
     }

     public static Parser parser() {
          return DEFAULT_INSTANCE.getParserForType();
     }

     @Override
     public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
          switch (method) {
               case NEW_MUTABLE_INSTANCE:
                    return new LorvevelBluetooth$BluetoothCharacteristic();
               case NEW_BUILDER:
                    return new ProtoMessageE(DEFAULT_INSTANCE);
               case BUILD_MESSAGE_INFO:
                    Object[] messageInfoObjects = {"bitField0_", "uuid_", "remoteId_", "serviceUuid_", "secondaryServiceUuid_", "descriptors_", LorvevelBluetooth$BluetoothDescriptor.class, "properties_", "value_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\0\u0007\0\u0001\u0001\u0007\u0007\0\u0001\0\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u001b\u0006\u1009\0\u0007\n", messageInfoObjects);
               case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
               case GET_PARSER:
                    Parser parser = PARSER;
                    if (parser == null) {
                         synchronized (LorvevelBluetooth$BluetoothCharacteristic.class) {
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

     public LorvevelBluetooth$BluetoothDescriptor getDescriptors(int i) {
          return (LorvevelBluetooth$BluetoothDescriptor) this.descriptors_.get(i);
     }

     public int getDescriptorsCount() {
          return this.descriptors_.size();
     }

     public List<LorvevelBluetooth$BluetoothDescriptor> getDescriptorsList() {
          return this.descriptors_;
     }

     public EventIdBuilderOrBuilder getDescriptorsOrBuilder(int i) {
          return (EventIdBuilderOrBuilder) this.descriptors_.get(i);
     }

     public List<? extends EventIdBuilderOrBuilder> getDescriptorsOrBuilderList() {
          return this.descriptors_;
     }

     public LorvevelBluetooth$CharacteristicProperties getProperties() {
          LorvevelBluetooth$CharacteristicProperties properties = this.properties_;
          return properties == null ? LorvevelBluetooth$CharacteristicProperties.getDefaultInstance() : properties;
     }

     public String getRemoteId() {
          return this.remoteId_;
     }

     public ByteString getRemoteIdBytes() {
          return ByteString.copyFromUtf8(this.remoteId_);
     }

     public String getSecondaryServiceUuid() {
          return this.secondaryServiceUuid_;
     }

     public ByteString getSecondaryServiceUuidBytes() {
          return ByteString.copyFromUtf8(this.secondaryServiceUuid_);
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

     public boolean hasProperties() {
          return (this.bitField0_ & 1) != 0;
     }

     static {
          LorvevelBluetooth$BluetoothCharacteristic instance = new LorvevelBluetooth$BluetoothCharacteristic();
          DEFAULT_INSTANCE = instance;
          GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$BluetoothCharacteristic.class, instance);
     }
}
