package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Device$QueryDeviceType extends GeneratedMessageLite<Device$QueryDeviceType, MessageBuilder> implements MessageLiteOrBuilder {
    private static final Device$QueryDeviceType DEFAULT_INSTANCE;
    private static volatile Parser PARSER = null;
    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;

    private Device$QueryDeviceType() {
    }

    public static Device$QueryDeviceType getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static MessageBuilder newBuilder(Device$QueryDeviceType queryDeviceType) {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder(queryDeviceType);
    }

    public static Device$QueryDeviceType parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$QueryDeviceType parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$QueryDeviceType parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$QueryDeviceType parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$QueryDeviceType parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$QueryDeviceType parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$QueryDeviceType parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$QueryDeviceType parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$QueryDeviceType parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$QueryDeviceType parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$QueryDeviceType parseFrom(com.google.protobuf.CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$QueryDeviceType parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void clearType() {
        type_ = 0;
    }

    private void setType(DeviceType value) {
        type_ = value.getNumber();
    }

    private void setTypeValue(int value) {
        this.type_ = value;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Device$QueryDeviceType();
            case NEW_BUILDER:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\f", new Object[]{"type_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Parser is created lazily with double-checked locking.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Device$QueryDeviceType.class) {
                        parser = PARSER;
                        if (parser == null) {
                            Parser newParser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = newParser;
                            parser = newParser;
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

    public enum DeviceType implements Internal.EnumLite {
        HEADSET(0),
        EARBUDS(1),
        UNKNOWN(99),
        UNRECOGNIZED(-1);

        public static final int EARBUDS_VALUE = 1;
        public static final int HEADSET_VALUE = 0;
        public static final int UNKNOWN_VALUE = 99;
        private static final Internal.EnumLiteMap internalValueMap = new QueryDeviceTypeValueMap();
        private final int value;

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static DeviceType valueOf(int value) {
            return forNumber(value);
        }

        public static DeviceType forNumber(int value) {
            if (value != 0) {
                if (value != 1) {
                    if (value != 99) {
                        return null;
                    }
                    return UNKNOWN;
                }
                return EARBUDS;
            }
            return HEADSET;
        }

        public static Internal.EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return QueryDeviceTypeVerifier.INSTANCE;
        }

        DeviceType(int value) {
            this.value = value;
        }
    }

    public DeviceType getType() {
        DeviceType result = DeviceType.forNumber(this.type_);
        return result == null ? DeviceType.UNRECOGNIZED : result;
    }

    public int getTypeValue() {
        return this.type_;
    }

    static {
        Device$QueryDeviceType defaultInstance = new Device$QueryDeviceType();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Device$QueryDeviceType.class, defaultInstance);
    }
}
