package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * A Bluetooth device as a scan reports it: address, name and device type.
 */
public final class LorvevelBluetooth$BluetoothDevice extends GeneratedMessageLite<LorvevelBluetooth$BluetoothDevice, BluetoothDeviceBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$BluetoothDevice DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int REMOTE_ID_FIELD_NUMBER = 1;
    public static final int NAME_FIELD_NUMBER = 2;
    public static final int TYPE_FIELD_NUMBER = 3;
    private String remoteId_ = "";
    private String name_ = "";
    private int type_;

    /**
     * Numbers follow android.bluetooth.BluetoothDevice DEVICE_TYPE_*: 1 classic, 2 LE, 3 dual.
     */
    public enum BluetoothDeviceType implements Internal.EnumLite {
        UNKNOWN(0),
        CLASSIC(1),
        LE(2),
        DUAL(3),
        UNRECOGNIZED(-1);

        public static final int UNKNOWN_VALUE = 0;
        public static final int CLASSIC_VALUE = 1;
        public static final int LE_VALUE = 2;
        public static final int DUAL_VALUE = 3;
        private static final Internal.EnumLiteMap internalValueMap = new BluetoothDeviceValueMap();
        private final int value;

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static BluetoothDeviceType valueOf(int i) {
            return forNumber(i);
        }

        public static BluetoothDeviceType forNumber(int i) {
            switch (i) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return CLASSIC;
                case 2:
                    return LE;
                case 3:
                    return DUAL;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return BluetoothDeviceVerifier.INSTANCE;
        }

        private BluetoothDeviceType(int i) {
            this.value = i;
        }
    }

    private LorvevelBluetooth$BluetoothDevice() {
    }

    public static void applyRemoteId(LorvevelBluetooth$BluetoothDevice message, String value) {
        message.setRemoteId(value);
    }

    public static void applyName(LorvevelBluetooth$BluetoothDevice message, String value) {
        message.setName(value);
    }

    public static void applyType(LorvevelBluetooth$BluetoothDevice message, BluetoothDeviceType value) {
        message.setType(value);
    }

    private void setRemoteId(String value) {
        value.getClass();
        this.remoteId_ = value;
    }

    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }

    private void setType(BluetoothDeviceType value) {
        this.type_ = value.getNumber();
    }

    public String getRemoteId() {
        return this.remoteId_;
    }

    public ByteString getRemoteIdBytes() {
        return ByteString.copyFromUtf8(this.remoteId_);
    }

    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    public BluetoothDeviceType getType() {
        BluetoothDeviceType forNumber = BluetoothDeviceType.forNumber(this.type_);
        return forNumber == null ? BluetoothDeviceType.UNRECOGNIZED : forNumber;
    }

    public int getTypeValue() {
        return this.type_;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$BluetoothDevice();
            case NEW_BUILDER:
                return new BluetoothDeviceBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\f", new Object[]{"remoteId_", "name_", "type_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$BluetoothDevice.class) {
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
        LorvevelBluetooth$BluetoothDevice defaultInstance = new LorvevelBluetooth$BluetoothDevice();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$BluetoothDevice.class, defaultInstance);
    }

    public static LorvevelBluetooth$BluetoothDevice getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static BluetoothDeviceBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static BluetoothDeviceBuilder newBuilder(LorvevelBluetooth$BluetoothDevice prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$BluetoothDevice parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$BluetoothDevice parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
