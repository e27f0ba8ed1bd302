package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Device$OnHeadMicStatus
        extends GeneratedMessageLite<Device$OnHeadMicStatus, OnHeadMicStatusBuilder>
        implements MessageLiteOrBuilder {
    public static final int IS_ENABLE_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    private static final Device$OnHeadMicStatus DEFAULT_INSTANCE = new Device$OnHeadMicStatus();
    private boolean isEnable_;

    static {
        GeneratedMessageLite.registerDefaultInstance(Device$OnHeadMicStatus.class, DEFAULT_INSTANCE);
    }

    public static OnHeadMicStatusBuilder newBuilder() {
        return (OnHeadMicStatusBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static OnHeadMicStatusBuilder newBuilder(Device$OnHeadMicStatus status) {
        return (OnHeadMicStatusBuilder) DEFAULT_INSTANCE.createBuilder(status);
    }

    public static Device$OnHeadMicStatus parseDelimitedFrom(InputStream stream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static Device$OnHeadMicStatus parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
    }

    public static Device$OnHeadMicStatus parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static Device$OnHeadMicStatus parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, registry);
    }

    public static Device$OnHeadMicStatus parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$OnHeadMicStatus parseFrom(ByteString data, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public static Device$OnHeadMicStatus parseFrom(byte[] bs) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs);
    }

    public static Device$OnHeadMicStatus parseFrom(byte[] bs, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs, registry);
    }

    public static Device$OnHeadMicStatus parseFrom(InputStream stream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static Device$OnHeadMicStatus parseFrom(InputStream stream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, registry);
    }

    public static Device$OnHeadMicStatus parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$OnHeadMicStatus parseFrom(CodedInputStream input, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, registry);
    }

    private Device$OnHeadMicStatus() {
    }

    private void clearIsEnable() {
        this.isEnable_ = false;
    }

    public static Device$OnHeadMicStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Device$OnHeadMicStatus> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setIsEnable(boolean z) {
        this.isEnable_ = z;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Device$OnHeadMicStatus();
            case NEW_BUILDER:
                return new OnHeadMicStatusBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                // Field layout for the lite runtime: isEnable_ as bool.
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\u0007", new Object[]{"isEnable_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Device$OnHeadMicStatus.class) {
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

    public boolean getIsEnable() {
        return this.isEnable_;
    }
}
