package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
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

public final class LorvevelBluetooth$DeviceStateResponse extends GeneratedMessageLite<LorvevelBluetooth$DeviceStateResponse, DeviceStateResponseBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$DeviceStateResponse DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int REMOTE_ID_FIELD_NUMBER = 1;
    public static final int STATE_FIELD_NUMBER = 2;
    private String remoteId_;
    private int state_;

    public enum ConnectionState implements Internal.EnumLite {
        CONNECTING(0),
        CONNECTED(1),
        DISCONNECTING(2),
        DISCONNECTED(3),
        CONNECTFAIL(4),
        CONNECTTIMEOUT(5),
        ONINITIALIZED(6),
        INITIALIZATIONFAIL(7),
        UNRECOGNIZED(-1);
        
        public static final int CONNECTED_VALUE = 1;
        public static final int CONNECTFAIL_VALUE = 4;
        public static final int CONNECTING_VALUE = 0;
        public static final int CONNECTTIMEOUT_VALUE = 5;
        public static final int DISCONNECTED_VALUE = 3;
        public static final int DISCONNECTING_VALUE = 2;
        public static final int INITIALIZATIONFAIL_VALUE = 7;
        public static final int ONINITIALIZED_VALUE = 6;
        private static final Internal.EnumLiteMap internalValueMap = new DeviceStateValueMap();
        private final int value;

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static ConnectionState valueOf(int i) {
            return forNumber(i);
        }

        public static ConnectionState forNumber(int i) {
            switch (i) {
                case 0:
                    return CONNECTING;
                case 1:
                    return CONNECTED;
                case 2:
                    return DISCONNECTING;
                case 3:
                    return DISCONNECTED;
                case 4:
                    return CONNECTFAIL;
                case 5:
                    return CONNECTTIMEOUT;
                case 6:
                    return ONINITIALIZED;
                case 7:
                    return INITIALIZATIONFAIL;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return DeviceStateVerifier.INSTANCE;
        }

        private ConnectionState(int i) {
            this.value = i;
        }
    }

    private LorvevelBluetooth$DeviceStateResponse() {
        this.remoteId_ = "";
    }

    private void clearRemoteId() {
        this.remoteId_ = getDefaultInstance().getRemoteId();
    }

    private void clearState() {
        this.state_ = 0;
    }

    public static void applyRemoteId(LorvevelBluetooth$DeviceStateResponse lorvevelBluetooth$DeviceStateResponse, String str) {
        lorvevelBluetooth$DeviceStateResponse.setRemoteId(str);
    }

    public static void applyState(LorvevelBluetooth$DeviceStateResponse lorvevelBluetooth$DeviceStateResponse, ConnectionState connectionState) {
        lorvevelBluetooth$DeviceStateResponse.setState(connectionState);
    }

    public static LorvevelBluetooth$DeviceStateResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setRemoteId(String str) {
        str.getClass();
        this.remoteId_ = str;
    }

    private void setRemoteIdBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.remoteId_ = byteString.toStringUtf8();
    }

    private void setState(ConnectionState connectionState) {
        this.state_ = connectionState.getNumber();
    }

    private void setStateValue(int i) {
        this.state_ = i;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$DeviceStateResponse();
            case NEW_BUILDER:
                return new DeviceStateResponseBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\f", new Object[]{"remoteId_", "state_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parserType = PARSER;
                if (parserType == null) {
                    synchronized (LorvevelBluetooth$DeviceStateResponse.class) {
                        parserType = PARSER;
                        if (parserType == null) {
                            Parser parserImpl = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parserImpl;
                            parserType = parserImpl;
                        }
                    }
                }
                return parserType;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getRemoteId() {
        return this.remoteId_;
    }

    public ByteString getRemoteIdBytes() {
        return ByteString.copyFromUtf8(this.remoteId_);
    }

    public ConnectionState getState() {
        ConnectionState forNumber = ConnectionState.forNumber(this.state_);
        return forNumber == null ? ConnectionState.UNRECOGNIZED : forNumber;
    }

    public int getStateValue() {
        return this.state_;
    }

    static {
        LorvevelBluetooth$DeviceStateResponse lorvevelBluetooth$DeviceStateResponse = new LorvevelBluetooth$DeviceStateResponse();
        DEFAULT_INSTANCE = lorvevelBluetooth$DeviceStateResponse;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$DeviceStateResponse.class, lorvevelBluetooth$DeviceStateResponse);
    }

    public static DeviceStateResponseBuilder newBuilder() {
        return (DeviceStateResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DeviceStateResponseBuilder newBuilder(LorvevelBluetooth$DeviceStateResponse lorvevelBluetooth$DeviceStateResponse) {
        return (DeviceStateResponseBuilder) DEFAULT_INSTANCE.createBuilder(lorvevelBluetooth$DeviceStateResponse);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistry);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(CodedInputStream codedInput) throws IOException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseFrom(CodedInputStream codedInput, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput, extensionRegistry);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$DeviceStateResponse parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$DeviceStateResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }
}
