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

public final class Device$DeviceInfo extends GeneratedMessageLite<Device$DeviceInfo, DeviceBuilders.DeviceInfoBuilder> implements MessageLiteOrBuilder {
   public static final int AGENTCHANNEL_FIELD_NUMBER = 5;
   public static final int AGENTFWVERSION_FIELD_NUMBER = 7;
   public static final int DEVICENAME_FIELD_NUMBER = 11;
   public static final int DEVICEPROTOCOL_FIELD_NUMBER = 10;
   public static final int MACADDRESS_FIELD_NUMBER = 9;
   public static final int MODELID_FIELD_NUMBER = 1;
   public static final int PARTNERCHANNEL_FIELD_NUMBER = 6;
   public static final int PARTNERFWVERSION_FIELD_NUMBER = 8;
   public static final int PREFERREDPROTOCOL_FIELD_NUMBER = 4;
   public static final int PRODUCTID_FIELD_NUMBER = 2;
   public static final int VENDORID_FIELD_NUMBER = 3;
   private static final Device$DeviceInfo DEFAULT_INSTANCE = new Device$DeviceInfo();
   private static volatile Parser PARSER;
   private String agentChannel_ = "";
   private String agentFwVersion_ = "";
   private String deviceName_ = "";
   private String deviceProtocol_ = "";
   private String macAddress_ = "";
   private String modelId_ = "";
   private String partnerChannel_ = "";
   private String partnerFwVersion_ = "";
   private String preferredProtocol_ = "";
   private String productId_ = "";
   private String vendorId_ = "";

   private Device$DeviceInfo() {
   }

   private void clearAgentChannel() {
      this.agentChannel_ = getDefaultInstance().getAgentChannel();
   }

   public static void assignAgentChannel(Device$DeviceInfo info, String value) {
      info.setAgentChannel(value);
   }

   public String getAgentChannel() {
      return this.agentChannel_;
   }

   public ByteString getAgentChannelBytes() {
      return ByteString.copyFromUtf8(this.agentChannel_);
   }

   private void setAgentChannel(String value) {
      value.getClass();
      this.agentChannel_ = value;
   }

   private void setAgentChannelBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.agentChannel_ = value.toStringUtf8();
   }

   private void clearAgentFwVersion() {
      this.agentFwVersion_ = getDefaultInstance().getAgentFwVersion();
   }

   public static void assignAgentFwVersion(Device$DeviceInfo info, String value) {
      info.setAgentFwVersion(value);
   }

   public String getAgentFwVersion() {
      return this.agentFwVersion_;
   }

   public ByteString getAgentFwVersionBytes() {
      return ByteString.copyFromUtf8(this.agentFwVersion_);
   }

   private void setAgentFwVersion(String value) {
      value.getClass();
      this.agentFwVersion_ = value;
   }

   private void setAgentFwVersionBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.agentFwVersion_ = value.toStringUtf8();
   }

   private void clearDeviceName() {
      this.deviceName_ = getDefaultInstance().getDeviceName();
   }

   public static void assignDeviceName(Device$DeviceInfo info, String value) {
      info.setDeviceName(value);
   }

   public String getDeviceName() {
      return this.deviceName_;
   }

   public ByteString getDeviceNameBytes() {
      return ByteString.copyFromUtf8(this.deviceName_);
   }

   private void setDeviceName(String value) {
      value.getClass();
      this.deviceName_ = value;
   }

   private void setDeviceNameBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.deviceName_ = value.toStringUtf8();
   }

   private void clearDeviceProtocol() {
      this.deviceProtocol_ = getDefaultInstance().getDeviceProtocol();
   }

   public static void assignDeviceProtocol(Device$DeviceInfo info, String value) {
      info.setDeviceProtocol(value);
   }

   public String getDeviceProtocol() {
      return this.deviceProtocol_;
   }

   public ByteString getDeviceProtocolBytes() {
      return ByteString.copyFromUtf8(this.deviceProtocol_);
   }

   private void setDeviceProtocol(String value) {
      value.getClass();
      this.deviceProtocol_ = value;
   }

   private void setDeviceProtocolBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.deviceProtocol_ = value.toStringUtf8();
   }

   private void clearMacAddress() {
      this.macAddress_ = getDefaultInstance().getMacAddress();
   }

   public static void assignMacAddress(Device$DeviceInfo info, String value) {
      info.setMacAddress(value);
   }

   public String getMacAddress() {
      return this.macAddress_;
   }

   public ByteString getMacAddressBytes() {
      return ByteString.copyFromUtf8(this.macAddress_);
   }

   private void setMacAddress(String value) {
      value.getClass();
      this.macAddress_ = value;
   }

   private void setMacAddressBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.macAddress_ = value.toStringUtf8();
   }

   private void clearModelId() {
      this.modelId_ = getDefaultInstance().getModelId();
   }

   public static void assignModelId(Device$DeviceInfo info, String value) {
      info.setModelId(value);
   }

   public String getModelId() {
      return this.modelId_;
   }

   public ByteString getModelIdBytes() {
      return ByteString.copyFromUtf8(this.modelId_);
   }

   private void setModelId(String value) {
      value.getClass();
      this.modelId_ = value;
   }

   private void setModelIdBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.modelId_ = value.toStringUtf8();
   }

   private void clearPartnerChannel() {
      this.partnerChannel_ = getDefaultInstance().getPartnerChannel();
   }

   public static void assignPartnerChannel(Device$DeviceInfo info, String value) {
      info.setPartnerChannel(value);
   }

   public String getPartnerChannel() {
      return this.partnerChannel_;
   }

   public ByteString getPartnerChannelBytes() {
      return ByteString.copyFromUtf8(this.partnerChannel_);
   }

   private void setPartnerChannel(String value) {
      value.getClass();
      this.partnerChannel_ = value;
   }

   private void setPartnerChannelBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.partnerChannel_ = value.toStringUtf8();
   }

   private void clearPartnerFwVersion() {
      this.partnerFwVersion_ = getDefaultInstance().getPartnerFwVersion();
   }

   public static void assignPartnerFwVersion(Device$DeviceInfo info, String value) {
      info.setPartnerFwVersion(value);
   }

   public String getPartnerFwVersion() {
      return this.partnerFwVersion_;
   }

   public ByteString getPartnerFwVersionBytes() {
      return ByteString.copyFromUtf8(this.partnerFwVersion_);
   }

   private void setPartnerFwVersion(String value) {
      value.getClass();
      this.partnerFwVersion_ = value;
   }

   private void setPartnerFwVersionBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.partnerFwVersion_ = value.toStringUtf8();
   }

   private void clearPreferredProtocol() {
      this.preferredProtocol_ = getDefaultInstance().getPreferredProtocol();
   }

   public static void assignPreferredProtocol(Device$DeviceInfo info, String value) {
      info.setPreferredProtocol(value);
   }

   public String getPreferredProtocol() {
      return this.preferredProtocol_;
   }

   public ByteString getPreferredProtocolBytes() {
      return ByteString.copyFromUtf8(this.preferredProtocol_);
   }

   private void setPreferredProtocol(String value) {
      value.getClass();
      this.preferredProtocol_ = value;
   }

   private void setPreferredProtocolBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.preferredProtocol_ = value.toStringUtf8();
   }

   private void clearProductId() {
      this.productId_ = getDefaultInstance().getProductId();
   }

   public static void assignProductId(Device$DeviceInfo info, String value) {
      info.setProductId(value);
   }

   public String getProductId() {
      return this.productId_;
   }

   public ByteString getProductIdBytes() {
      return ByteString.copyFromUtf8(this.productId_);
   }

   private void setProductId(String value) {
      value.getClass();
      this.productId_ = value;
   }

   private void setProductIdBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.productId_ = value.toStringUtf8();
   }

   private void clearVendorId() {
      this.vendorId_ = getDefaultInstance().getVendorId();
   }

   public static void assignVendorId(Device$DeviceInfo info, String value) {
      info.setVendorId(value);
   }

   public String getVendorId() {
      return this.vendorId_;
   }

   public ByteString getVendorIdBytes() {
      return ByteString.copyFromUtf8(this.vendorId_);
   }

   private void setVendorId(String value) {
      value.getClass();
      this.vendorId_ = value;
   }

   private void setVendorIdBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.vendorId_ = value.toStringUtf8();
   }

   public static DeviceBuilders.DeviceInfoBuilder newBuilder() {
      return (DeviceBuilders.DeviceInfoBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   public static DeviceBuilders.DeviceInfoBuilder newBuilder(Device$DeviceInfo prototype) {
      return (DeviceBuilders.DeviceInfoBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static Device$DeviceInfo parseDelimitedFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static Device$DeviceInfo parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
         throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
   }

   public static Device$DeviceInfo parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Device$DeviceInfo parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
   }

   public static Device$DeviceInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Device$DeviceInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Device$DeviceInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Device$DeviceInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Device$DeviceInfo parseFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static Device$DeviceInfo parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
         throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
   }

   public static Device$DeviceInfo parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Device$DeviceInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
         throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Device$DeviceInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new Device$DeviceInfo();
         case NEW_BUILDER:
            return new DeviceBuilders.DeviceInfoBuilder(DEFAULT_INSTANCE);
         case BUILD_MESSAGE_INFO:
            // Field names in wire order, matched to the encoded schema string below
            Object[] fieldNames = new Object[]{"modelId_", "productId_", "vendorId_", "preferredProtocol_", "agentChannel_", "partnerChannel_", "agentFwVersion_", "partnerFwVersion_", "macAddress_", "deviceProtocol_", "deviceName_"};
            String info = "\u0000\u000b\u0000\u0000\u0001\u000b\u000b\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005Ȉ\u0006Ȉ\u0007Ȉ\bȈ\tȈ\nȈ\u000bȈ";
            return newMessageInfo(DEFAULT_INSTANCE, info, fieldNames);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            Parser parser = PARSER;
            if (parser == null) {
               synchronized(Device$DeviceInfo.class) {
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
      registerDefaultInstance(Device$DeviceInfo.class, DEFAULT_INSTANCE);
   }
}
