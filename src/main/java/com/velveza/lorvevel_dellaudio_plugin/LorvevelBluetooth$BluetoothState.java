package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * State of the Bluetooth adapter.
 */
public final class LorvevelBluetooth$BluetoothState extends GeneratedMessageLite<LorvevelBluetooth$BluetoothState, BluetoothStateBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$BluetoothState DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int STATE_FIELD_NUMBER = 1;
    private int state_;

    /**
     * The android.bluetooth.BluetoothAdapter STATE_* values, in their order; 0 when the state is not known.
     */
    public enum BluetoothStateType implements Internal.EnumLite {
        UNKNOWN(0),
        OFF(1),
        TURNING_ON(2),
        ON(3),
        TURNING_OFF(4),
        UNRECOGNIZED(-1);

        public static final int UNKNOWN_VALUE = 0;
        public static final int OFF_VALUE = 1;
        public static final int TURNING_ON_VALUE = 2;
        public static final int ON_VALUE = 3;
        public static final int TURNING_OFF_VALUE = 4;
        private static final Internal.EnumLiteMap internalValueMap = new BluetoothStateValueMap();
        private final int value;

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static BluetoothStateType valueOf(int i) {
            return forNumber(i);
        }

        public static BluetoothStateType forNumber(int i) {
            switch (i) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return OFF;
                case 2:
                    return TURNING_ON;
                case 3:
                    return ON;
                case 4:
                    return TURNING_OFF;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return BluetoothStateVerifier.INSTANCE;
        }

        private BluetoothStateType(int i) {
            this.value = i;
        }
    }

    private LorvevelBluetooth$BluetoothState() {
    }

    public BluetoothStateType getState() {
        BluetoothStateType forNumber = BluetoothStateType.forNumber(this.state_);
        return forNumber == null ? BluetoothStateType.UNRECOGNIZED : forNumber;
    }

    public int getStateValue() {
        return this.state_;
    }

    private void setState(BluetoothStateType value) {
        this.state_ = value.getNumber();
    }

    public static void applyState(LorvevelBluetooth$BluetoothState instance, BluetoothStateType value) {
        instance.setState(value);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$BluetoothState();
            case NEW_BUILDER:
                return new BluetoothStateBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f", new Object[]{"state_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$BluetoothState.class) {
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
        LorvevelBluetooth$BluetoothState defaultInstance = new LorvevelBluetooth$BluetoothState();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$BluetoothState.class, defaultInstance);
    }

    public static LorvevelBluetooth$BluetoothState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static BluetoothStateBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static BluetoothStateBuilder newBuilder(LorvevelBluetooth$BluetoothState prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$BluetoothState parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$BluetoothState parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
