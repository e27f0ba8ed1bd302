package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Device$AutoPowerOffInterval extends GeneratedMessageLite<Device$AutoPowerOffInterval, AutoPowerOffIntervalBuilder> implements MessageLiteOrBuilder {
    private static final Device$AutoPowerOffInterval DEFAULT_INSTANCE;
    private static volatile Parser PARSER = null;
    public static final int VALUE_FIELD_NUMBER = 1;
    private int value_;

    public static Device$AutoPowerOffInterval getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AutoPowerOffIntervalBuilder newBuilder() {
        return (AutoPowerOffIntervalBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AutoPowerOffIntervalBuilder newBuilder(Device$AutoPowerOffInterval proto) {
        return (AutoPowerOffIntervalBuilder) DEFAULT_INSTANCE.createBuilder(proto);
    }

    public static Device$AutoPowerOffInterval parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$AutoPowerOffInterval parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$AutoPowerOffInterval parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$AutoPowerOffInterval parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$AutoPowerOffInterval parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$AutoPowerOffInterval parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$AutoPowerOffInterval parseFrom(InputStream input) throws IOException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$AutoPowerOffInterval parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$AutoPowerOffInterval parseFrom(CodedInputStream input) throws IOException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$AutoPowerOffInterval parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$AutoPowerOffInterval parseDelimitedFrom(InputStream input) throws IOException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$AutoPowerOffInterval parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Device$AutoPowerOffInterval) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private Device$AutoPowerOffInterval() {
    }

    private void clearValue() {
        this.value_ = 0;
    }

    public static void setIntervalValue(Device$AutoPowerOffInterval cmd, int value) {
        cmd.setValue(value);
    }

    public int getValue() {
        return this.value_;
    }

    private void setValue(int value) {
        this.value_ = value;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Device$AutoPowerOffInterval();
            case NEW_BUILDER:
                return new AutoPowerOffIntervalBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"value_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\u0004", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Device$AutoPowerOffInterval.class) {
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

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        Device$AutoPowerOffInterval generatedMessageLite = new Device$AutoPowerOffInterval();
        DEFAULT_INSTANCE = generatedMessageLite;
        GeneratedMessageLite.registerDefaultInstance(Device$AutoPowerOffInterval.class, generatedMessageLite);
    }
}
