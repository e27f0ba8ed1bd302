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

public final class Device$NoiseCancellation
        extends GeneratedMessageLite<Device$NoiseCancellation, NoiseCancellationBuilder>
        implements MessageLiteOrBuilder {
    public static final int GAIN_FIELD_NUMBER = 2;
    private static volatile Parser PARSER;
    public static final int TYPE_FIELD_NUMBER = 1;
    private static final Device$NoiseCancellation DEFAULT_INSTANCE = new Device$NoiseCancellation();
    private int gain_;
    private int type_;

    static {
        GeneratedMessageLite.registerDefaultInstance(Device$NoiseCancellation.class, DEFAULT_INSTANCE);
    }

    public static NoiseCancellationBuilder newBuilder() {
        return (NoiseCancellationBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static NoiseCancellationBuilder newBuilder(Device$NoiseCancellation cancellation) {
        return (NoiseCancellationBuilder) DEFAULT_INSTANCE.createBuilder(cancellation);
    }

    public static Device$NoiseCancellation parseDelimitedFrom(InputStream stream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static Device$NoiseCancellation parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
    }

    public static Device$NoiseCancellation parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static Device$NoiseCancellation parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, registry);
    }

    public static Device$NoiseCancellation parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$NoiseCancellation parseFrom(ByteString data, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public static Device$NoiseCancellation parseFrom(byte[] bs) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs);
    }

    public static Device$NoiseCancellation parseFrom(byte[] bs, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs, registry);
    }

    public static Device$NoiseCancellation parseFrom(InputStream stream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static Device$NoiseCancellation parseFrom(InputStream stream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, registry);
    }

    public static Device$NoiseCancellation parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$NoiseCancellation parseFrom(CodedInputStream input, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, registry);
    }

    private Device$NoiseCancellation() {
    }

    private void clearGain() {
        this.gain_ = 0;
    }

    private void clearType() {
        this.type_ = 0;
    }

    public static void setGainFor(Device$NoiseCancellation instance, int i) {
        instance.setGain(i);
    }

    public static void setTypeFor(Device$NoiseCancellation instance, int i) {
        instance.setType(i);
    }

    public static Device$NoiseCancellation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Device$NoiseCancellation> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setGain(int i) {
        this.gain_ = i;
    }

    private void setType(int i) {
        this.type_ = i;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Device$NoiseCancellation();
            case NEW_BUILDER:
                return new NoiseCancellationBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                // Field layout for the lite runtime: type_ and gain_ as int32.
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0004\u0002\u0004", new Object[]{"type_", "gain_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Device$NoiseCancellation.class) {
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

    public int getGain() {
        return this.gain_;
    }

    public int getType() {
        return this.type_;
    }
}
