package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Names the characteristic to write and carries the value and the write type.
 */
public final class LorvevelBluetooth$WriteCharacteristicRequest extends GeneratedMessageLite<LorvevelBluetooth$WriteCharacteristicRequest, WriteCharacteristicRequestBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$WriteCharacteristicRequest DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int REMOTE_ID_FIELD_NUMBER = 1;
    public static final int SERVICE_UUID_FIELD_NUMBER = 2;
    public static final int SECONDARY_SERVICE_UUID_FIELD_NUMBER = 3;
    public static final int CHARACTERISTIC_UUID_FIELD_NUMBER = 4;
    public static final int WRITE_TYPE_FIELD_NUMBER = 5;
    public static final int VALUE_FIELD_NUMBER = 6;
    private String remoteId_ = "";
    private String serviceUuid_ = "";
    private String secondaryServiceUuid_ = "";
    private String characteristicUuid_ = "";
    private int writeType_;
    private ByteString value_;

    /**
     * Whether the peer acknowledges the write (BluetoothGattCharacteristic WRITE_TYPE_DEFAULT or WRITE_TYPE_NO_RESPONSE).
     */
    public enum WriteCharacteristicType implements Internal.EnumLite {
        WITH_RESPONSE(0),
        WITHOUT_RESPONSE(1),
        UNRECOGNIZED(-1);

        public static final int WITH_RESPONSE_VALUE = 0;
        public static final int WITHOUT_RESPONSE_VALUE = 1;
        private static final Internal.EnumLiteMap internalValueMap = new WriteRequestValueMap();
        private final int value;

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static WriteCharacteristicType valueOf(int i) {
            return forNumber(i);
        }

        public static WriteCharacteristicType forNumber(int i) {
            switch (i) {
                case 0:
                    return WITH_RESPONSE;
                case 1:
                    return WITHOUT_RESPONSE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WriteRequestVerifier.INSTANCE;
        }

        private WriteCharacteristicType(int i) {
            this.value = i;
        }
    }

    private LorvevelBluetooth$WriteCharacteristicRequest() {
        this.value_ = ByteString.EMPTY;
    }

    public String getRemoteId() {
        return this.remoteId_;
    }

    public ByteString getRemoteIdBytes() {
        return ByteString.copyFromUtf8(this.remoteId_);
    }

    public String getServiceUuid() {
        return this.serviceUuid_;
    }

    public ByteString getServiceUuidBytes() {
        return ByteString.copyFromUtf8(this.serviceUuid_);
    }

    public String getSecondaryServiceUuid() {
        return this.secondaryServiceUuid_;
    }

    public ByteString getSecondaryServiceUuidBytes() {
        return ByteString.copyFromUtf8(this.secondaryServiceUuid_);
    }

    public String getCharacteristicUuid() {
        return this.characteristicUuid_;
    }

    public ByteString getCharacteristicUuidBytes() {
        return ByteString.copyFromUtf8(this.characteristicUuid_);
    }

    public WriteCharacteristicType getWriteType() {
        WriteCharacteristicType forNumber = WriteCharacteristicType.forNumber(this.writeType_);
        return forNumber == null ? WriteCharacteristicType.UNRECOGNIZED : forNumber;
    }

    public int getWriteTypeValue() {
        return this.writeType_;
    }

    public ByteString getValue() {
        return this.value_;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$WriteCharacteristicRequest();
            case NEW_BUILDER:
                return new WriteCharacteristicRequestBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\f\u0006\n", new Object[]{"remoteId_", "serviceUuid_", "secondaryServiceUuid_", "characteristicUuid_", "writeType_", "value_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$WriteCharacteristicRequest.class) {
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
        LorvevelBluetooth$WriteCharacteristicRequest defaultInstance = new LorvevelBluetooth$WriteCharacteristicRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$WriteCharacteristicRequest.class, defaultInstance);
    }

    public static LorvevelBluetooth$WriteCharacteristicRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WriteCharacteristicRequestBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static WriteCharacteristicRequestBuilder newBuilder(LorvevelBluetooth$WriteCharacteristicRequest prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$WriteCharacteristicRequest parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$WriteCharacteristicRequest parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
