package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.ProtoMessageY;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Device$SideToneData extends GeneratedMessageLite<Device$SideToneData, ProtoMessageY> implements MessageLiteOrBuilder {
    private static final Device$SideToneData DEFAULT_INSTANCE;
    public static final int IS_ENABLE_FIELD_NUMBER = 1;
    private static volatile Parser PARSER = null;
    public static final int SIDE_TONE_LEVEL_FIELD_NUMBER = 2;
    private boolean isEnable_;
    private int sideToneLevel_;

    private Device$SideToneData() {
    }

    public static Device$SideToneData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProtoMessageY newBuilder() {
        return (ProtoMessageY) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoMessageY newBuilder(Device$SideToneData sideToneData) {
        return (ProtoMessageY) DEFAULT_INSTANCE.createBuilder(sideToneData);
    }

    public static Device$SideToneData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$SideToneData parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$SideToneData parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$SideToneData parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$SideToneData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$SideToneData parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$SideToneData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$SideToneData parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$SideToneData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$SideToneData parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$SideToneData parseFrom(com.google.protobuf.CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$SideToneData parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void clearIsEnable() {
        isEnable_ = false;
    }

    private void clearSideToneLevel() {
        sideToneLevel_ = 0;
    }

    // Static access to the private setter.
    public static void assignIsEnable(Device$SideToneData data, boolean isEnable) {
        data.setIsEnable(isEnable);
    }

    // Static access to the private setter.
    public static void assignSideToneLevel(Device$SideToneData data, int sideToneLevel) {
        data.setSideToneLevel(sideToneLevel);
    }

    private void setIsEnable(boolean isEnable) {
        this.isEnable_ = isEnable;
    }

    private void setSideToneLevel(int sideToneLevel) {
        this.sideToneLevel_ = sideToneLevel;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Device$SideToneData();
            case NEW_BUILDER:
                return new ProtoMessageY(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0007\u0002\u0004", new Object[]{"isEnable_", "sideToneLevel_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Parser is created lazily with double-checked locking.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Device$SideToneData.class) {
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

    public boolean getIsEnable() {
        return this.isEnable_;
    }

    public int getSideToneLevel() {
        return this.sideToneLevel_;
    }

    static {
        Device$SideToneData defaultInstance = new Device$SideToneData();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Device$SideToneData.class, defaultInstance);
    }
}
