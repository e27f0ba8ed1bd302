package com.velveza.lorvevel_dellaudio_plugin;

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

public final class Device$PeripheralsMode
        extends GeneratedMessageLite<Device$PeripheralsMode, PeripheralsModeBuilder>
        implements MessageLiteOrBuilder {
    private static volatile Parser PARSER;
    public static final int SELECTED_MODE_FIELD_NUMBER = 1;
    private static final Device$PeripheralsMode DEFAULT_INSTANCE = new Device$PeripheralsMode();
    private int selectedMode_;

    static {
        GeneratedMessageLite.registerDefaultInstance(Device$PeripheralsMode.class, DEFAULT_INSTANCE);
    }

    public static PeripheralsModeBuilder newBuilder() {
        return (PeripheralsModeBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static PeripheralsModeBuilder newBuilder(Device$PeripheralsMode mode) {
        return (PeripheralsModeBuilder) DEFAULT_INSTANCE.createBuilder(mode);
    }

    public static Device$PeripheralsMode parseDelimitedFrom(InputStream stream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static Device$PeripheralsMode parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
    }

    public static Device$PeripheralsMode parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static Device$PeripheralsMode parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, registry);
    }

    public static Device$PeripheralsMode parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$PeripheralsMode parseFrom(ByteString data, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public static Device$PeripheralsMode parseFrom(byte[] bs) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs);
    }

    public static Device$PeripheralsMode parseFrom(byte[] bs, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs, registry);
    }

    public static Device$PeripheralsMode parseFrom(InputStream stream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static Device$PeripheralsMode parseFrom(InputStream stream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, registry);
    }

    public static Device$PeripheralsMode parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$PeripheralsMode parseFrom(CodedInputStream input, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, registry);
    }

    private Device$PeripheralsMode() {
    }

    private void clearSelectedMode() {
        this.selectedMode_ = 0;
    }

    public static Device$PeripheralsMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Device$PeripheralsMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setSelectedMode(Mode mode) {
        this.selectedMode_ = mode.getNumber();
    }

    private void setSelectedModeValue(int i) {
        this.selectedMode_ = i;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Device$PeripheralsMode();
            case NEW_BUILDER:
                return new PeripheralsModeBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                // Field layout for the lite runtime: selectedMode_ as enum.
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\f", new Object[]{"selectedMode_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Device$PeripheralsMode.class) {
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

    public Mode getSelectedMode() {
        Mode forNumber = Mode.forNumber(this.selectedMode_);
        return forNumber == null ? Mode.UNRECOGNIZED : forNumber;
    }

    public int getSelectedModeValue() {
        return this.selectedMode_;
    }

    public enum Mode implements Internal.EnumLite {
        OVERARCHING(0),
        CALL_MODE(1),
        MUSIC(2),
        UNRECOGNIZED(-1);

        public static final int CALL_MODE_VALUE = 1;
        public static final int MUSIC_VALUE = 2;
        public static final int OVERARCHING_VALUE = 0;
        private static final Internal.EnumLiteMap internalValueMap = new PeripheralsModeMap();
        private final int value;

        @Deprecated
        public static Mode valueOf(int i) {
            return forNumber(i);
        }

        Mode(int i) {
            this.value = i;
        }

        public static Mode forNumber(int i) {
            if (i == 0) {
                return OVERARCHING;
            }
            if (i == 1) {
                return CALL_MODE;
            }
            if (i != 2) {
                return null;
            }
            return MUSIC;
        }

        public static Internal.EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return PeripheralsModeVerifier.INSTANCE;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
