package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Property flags of a GATT characteristic, one field per BluetoothGattCharacteristic PROPERTY_* bit.
 */
public final class LorvevelBluetooth$CharacteristicProperties extends GeneratedMessageLite<LorvevelBluetooth$CharacteristicProperties, CharacteristicPropertiesBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$CharacteristicProperties DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int BROADCAST_FIELD_NUMBER = 1;
    public static final int READ_FIELD_NUMBER = 2;
    public static final int WRITE_WITHOUT_RESPONSE_FIELD_NUMBER = 3;
    public static final int WRITE_FIELD_NUMBER = 4;
    public static final int NOTIFY_FIELD_NUMBER = 5;
    public static final int INDICATE_FIELD_NUMBER = 6;
    public static final int AUTHENTICATED_SIGNED_WRITES_FIELD_NUMBER = 7;
    public static final int EXTENDED_PROPERTIES_FIELD_NUMBER = 8;
    private boolean broadcast_;
    private boolean read_;
    private boolean writeWithoutResponse_;
    private boolean write_;
    private boolean notify_;
    private boolean indicate_;
    private boolean authenticatedSignedWrites_;
    private boolean extendedProperties_;

    private LorvevelBluetooth$CharacteristicProperties() {
    }

    public boolean getBroadcast() {
        return this.broadcast_;
    }

    public boolean getRead() {
        return this.read_;
    }

    public boolean getWriteWithoutResponse() {
        return this.writeWithoutResponse_;
    }

    public boolean getWrite() {
        return this.write_;
    }

    public boolean getNotify() {
        return this.notify_;
    }

    public boolean getIndicate() {
        return this.indicate_;
    }

    public boolean getAuthenticatedSignedWrites() {
        return this.authenticatedSignedWrites_;
    }

    public boolean getExtendedProperties() {
        return this.extendedProperties_;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$CharacteristicProperties();
            case NEW_BUILDER:
                return new CharacteristicPropertiesBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0008\u0000\u0000\u0001\u0008\u0008\u0000\u0000\u0000\u0001\u0007\u0002\u0007\u0003\u0007\u0004\u0007\u0005\u0007\u0006\u0007\u0007\u0007\u0008\u0007", new Object[]{"broadcast_", "read_", "writeWithoutResponse_", "write_", "notify_", "indicate_", "authenticatedSignedWrites_", "extendedProperties_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$CharacteristicProperties.class) {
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
        LorvevelBluetooth$CharacteristicProperties defaultInstance = new LorvevelBluetooth$CharacteristicProperties();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$CharacteristicProperties.class, defaultInstance);
    }

    public static LorvevelBluetooth$CharacteristicProperties getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CharacteristicPropertiesBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static CharacteristicPropertiesBuilder newBuilder(LorvevelBluetooth$CharacteristicProperties prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$CharacteristicProperties parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$CharacteristicProperties parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
