package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LorvevelBluetooth$SetNotificationRequest extends GeneratedMessageLite<LorvevelBluetooth$SetNotificationRequest, SetNotificationRequestBuilder> implements MessageLiteOrBuilder {
    public static final int CHARACTERISTIC_UUID_FIELD_NUMBER = 4;
    public static final int ENABLE_FIELD_NUMBER = 5;
    private static volatile Parser PARSER;
    public static final int REMOTE_ID_FIELD_NUMBER = 1;
    public static final int SECONDARY_SERVICE_UUID_FIELD_NUMBER = 3;
    public static final int SERVICE_UUID_FIELD_NUMBER = 2;
    private static final LorvevelBluetooth$SetNotificationRequest DEFAULT_INSTANCE;
    private String characteristicUuid_;
    private boolean enable_;
    private String remoteId_;
    private String secondaryServiceUuid_;
    private String serviceUuid_;

    private LorvevelBluetooth$SetNotificationRequest() {
        this.remoteId_ = "";
        this.serviceUuid_ = "";
        this.secondaryServiceUuid_ = "";
        this.characteristicUuid_ = "";
    }

    private void clearCharacteristicUuid() {
        this.characteristicUuid_ = LorvevelBluetooth$SetNotificationRequest.getDefaultInstance().getCharacteristicUuid();
    }

    private void clearEnable() {
        this.enable_ = false;
    }

    private void clearRemoteId() {
        this.remoteId_ = LorvevelBluetooth$SetNotificationRequest.getDefaultInstance().getRemoteId();
    }

    private void clearSecondaryServiceUuid() {
        this.secondaryServiceUuid_ = LorvevelBluetooth$SetNotificationRequest.getDefaultInstance().getSecondaryServiceUuid();
    }

    private void clearServiceUuid() {
        this.serviceUuid_ = LorvevelBluetooth$SetNotificationRequest.getDefaultInstance().getServiceUuid();
    }

    public static LorvevelBluetooth$SetNotificationRequest getDefaultInstance() {
        return LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE;
    }

    public static SetNotificationRequestBuilder newBuilder() {
        return (SetNotificationRequestBuilder)LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE.createBuilder();
    }

    public static SetNotificationRequestBuilder newBuilder(LorvevelBluetooth$SetNotificationRequest prototype) {
        return (SetNotificationRequestBuilder)LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$SetNotificationRequest parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser parser() {
        return LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE.getParserForType();
    }

    private void setCharacteristicUuid(String value) {
        value.getClass();
        this.characteristicUuid_ = value;
    }

    private void setCharacteristicUuidBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.characteristicUuid_ = value.toStringUtf8();
    }

    private void setEnable(boolean value) {
        this.enable_ = value;
    }

    private void setRemoteId(String value) {
        value.getClass();
        this.remoteId_ = value;
    }

    private void setRemoteIdBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.remoteId_ = value.toStringUtf8();
    }

    private void setSecondaryServiceUuid(String value) {
        value.getClass();
        this.secondaryServiceUuid_ = value;
    }

    private void setSecondaryServiceUuidBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.secondaryServiceUuid_ = value.toStringUtf8();
    }

    private void setServiceUuid(String value) {
        value.getClass();
        this.serviceUuid_ = value;
    }

    private void setServiceUuidBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.serviceUuid_ = value.toStringUtf8();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch(method) {
            case NEW_MUTABLE_INSTANCE: {
                return new LorvevelBluetooth$SetNotificationRequest();
            }
            case NEW_BUILDER: {
                return new SetNotificationRequestBuilder(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE);
            }
            case BUILD_MESSAGE_INFO: {
                return GeneratedMessageLite.newMessageInfo(LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0007", new Object[]{"remoteId_", "serviceUuid_", "secondaryServiceUuid_", "characteristicUuid_", "enable_"});
            }
            case GET_DEFAULT_INSTANCE: {
                return LorvevelBluetooth$SetNotificationRequest.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser parser = LorvevelBluetooth$SetNotificationRequest.PARSER;
                if(parser == null) {
                    Class lock = LorvevelBluetooth$SetNotificationRequest.class;
                    synchronized(lock) {
                        parser = LorvevelBluetooth$SetNotificationRequest.PARSER;
                        if(parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            LorvevelBluetooth$SetNotificationRequest.PARSER = parser;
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

    public String getCharacteristicUuid() {
        return this.characteristicUuid_;
    }

    public ByteString getCharacteristicUuidBytes() {
        return ByteString.copyFromUtf8(this.characteristicUuid_);
    }

    public boolean getEnable() {
        return this.enable_;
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

    static {
        LorvevelBluetooth$SetNotificationRequest defaultInstance = new LorvevelBluetooth$SetNotificationRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$SetNotificationRequest.class, defaultInstance);
    }
}
