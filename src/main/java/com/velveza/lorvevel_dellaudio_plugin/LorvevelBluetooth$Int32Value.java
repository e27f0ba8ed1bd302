package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Wraps an int32 so that an unset value can be told from 0 (AdvertisementData.txPowerLevel).
 */
public final class LorvevelBluetooth$Int32Value extends GeneratedMessageLite<LorvevelBluetooth$Int32Value, Int32ValueBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$Int32Value DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int VALUE_FIELD_NUMBER = 1;
    private int value_;

    private LorvevelBluetooth$Int32Value() {
    }

    public int getValue() {
        return this.value_;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$Int32Value();
            case NEW_BUILDER:
                return new Int32ValueBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0004", new Object[]{"value_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$Int32Value.class) {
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

    static {
        LorvevelBluetooth$Int32Value defaultInstance = new LorvevelBluetooth$Int32Value();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$Int32Value.class, defaultInstance);
    }

    public static LorvevelBluetooth$Int32Value getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Int32ValueBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Int32ValueBuilder newBuilder(LorvevelBluetooth$Int32Value prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$Int32Value parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$Int32Value parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
