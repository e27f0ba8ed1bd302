package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Internal.EnumLite;
import com.google.protobuf.Internal.EnumLiteMap;
import com.google.protobuf.Internal.EnumVerifier;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Parser;
import com.google.protobuf.Internal.ProtobufList;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Device$BatteryInfo extends GeneratedMessageLite<Device$BatteryInfo, BatteryInfoBuilder> implements MessageLiteOrBuilder {
    public static final int DEVICE_BATTERIES_FIELD_NUMBER = 1;
    private static final Device$BatteryInfo DEFAULT_INSTANCE;
    private static volatile Parser PARSER = null;
    private ProtobufList deviceBatteries_ = GeneratedMessageLite.emptyProtobufList();

    public static Device$BatteryInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static BatteryInfoBuilder newBuilder() {
        return (BatteryInfoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static BatteryInfoBuilder newBuilder(Device$BatteryInfo proto) {
        return (BatteryInfoBuilder) DEFAULT_INSTANCE.createBuilder(proto);
    }

    public static Device$BatteryInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$BatteryInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$BatteryInfo parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$BatteryInfo parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$BatteryInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Device$BatteryInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Device$BatteryInfo parseFrom(InputStream input) throws IOException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$BatteryInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$BatteryInfo parseFrom(CodedInputStream input) throws IOException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$BatteryInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Device$BatteryInfo parseDelimitedFrom(InputStream input) throws IOException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Device$BatteryInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Device$BatteryInfo) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private Device$BatteryInfo() {
    }

    public List<DeviceBattery> getDeviceBatteriesList() {
        return this.deviceBatteries_;
    }

    public List<? extends DeviceBatteryOrBuilder> getDeviceBatteriesOrBuilderList() {
        return this.deviceBatteries_;
    }

    public int getDeviceBatteriesCount() {
        return this.deviceBatteries_.size();
    }

    public DeviceBattery getDeviceBatteries(int index) {
        return (DeviceBattery) this.deviceBatteries_.get(index);
    }

    public DeviceBatteryOrBuilder getDeviceBatteriesOrBuilder(int index) {
        return (DeviceBatteryOrBuilder) this.deviceBatteries_.get(index);
    }

    private void ensureDeviceBatteriesIsMutable() {
        ProtobufList protoList = this.deviceBatteries_;
        // the list's flag telling whether it may still be modified
        boolean mutable = protoList.isModifiable();
        if (!mutable) {
            this.deviceBatteries_ = GeneratedMessageLite.mutableCopy(protoList);
        }
    }

    private void setDeviceBatteries(int index, DeviceBattery value) {
        value.getClass();
        ensureDeviceBatteriesIsMutable();
        this.deviceBatteries_.set(index, value);
    }

    private void addDeviceBatteries(DeviceBattery value) {
        value.getClass();
        ensureDeviceBatteriesIsMutable();
        this.deviceBatteries_.add(value);
    }

    private void addDeviceBatteries(int index, DeviceBattery value) {
        value.getClass();
        ensureDeviceBatteriesIsMutable();
        this.deviceBatteries_.add(index, value);
    }

    private void addAllDeviceBatteries(Iterable<? extends DeviceBattery> values) {
        ensureDeviceBatteriesIsMutable();
        AbstractMessageLite.addAll(values, this.deviceBatteries_);
    }

    private void clearDeviceBatteries() {
        this.deviceBatteries_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void removeDeviceBatteries(int index) {
        ensureDeviceBatteriesIsMutable();
        this.deviceBatteries_.remove(index);
    }

    public static void addDeviceBatteryTo(Device$BatteryInfo batteryInfo, DeviceBattery deviceBattery) {
        batteryInfo.addDeviceBatteries(deviceBattery);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Device$BatteryInfo();
            case NEW_BUILDER:
                return new BatteryInfoBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"deviceBatteries_", DeviceBattery.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Device$BatteryInfo.class) {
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
        Device$BatteryInfo generatedMessageLite = new Device$BatteryInfo();
        DEFAULT_INSTANCE = generatedMessageLite;
        GeneratedMessageLite.registerDefaultInstance(Device$BatteryInfo.class, generatedMessageLite);
    }

    public enum BatteryType implements EnumLite {
        HEADSET(0),
        EARBUD_LEFT(1),
        EARBUD_RIGHT(2),
        EARBUD_CASE(3),
        UNRECOGNIZED(-1);
        
        public static final int EARBUD_CASE_VALUE = 3;
        public static final int EARBUD_LEFT_VALUE = 1;
        public static final int EARBUD_RIGHT_VALUE = 2;
        public static final int HEADSET_VALUE = 0;
        private static final EnumLiteMap internalValueMap = new BatteryInfoValueMap();
        private final int value;

        @Deprecated
        public static BatteryType valueOf(int number) {
            return forNumber(number);
        }

        private BatteryType(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        public static BatteryType forNumber(int value) {
            if (value == 0) {
                return HEADSET;
            }
            if (value == 1) {
                return EARBUD_LEFT;
            }
            if (value == 2) {
                return EARBUD_RIGHT;
            }
            if (value != 3) {
                return null;
            }
            return EARBUD_CASE;
        }

        public static EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static EnumVerifier internalGetVerifier() {
            return BatteryInfoVerifier.INSTANCE;
        }
    }

    public static final class DeviceBattery extends GeneratedMessageLite<DeviceBattery, DeviceBatteryBuilder> implements DeviceBatteryOrBuilder {
        public static final int BATTERY_LEVEL_FIELD_NUMBER = 2;
        private static final DeviceBattery DEFAULT_INSTANCE;
        private static volatile Parser PARSER = null;
        public static final int TYPE_FIELD_NUMBER = 1;
        private int batteryLevel_;
        private int type_;

        public static DeviceBattery getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static DeviceBatteryBuilder newBuilder() {
            return (DeviceBatteryBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static DeviceBatteryBuilder newBuilder(DeviceBattery proto) {
            return (DeviceBatteryBuilder) DEFAULT_INSTANCE.createBuilder(proto);
        }

        public static DeviceBattery parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DeviceBattery parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DeviceBattery parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DeviceBattery parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DeviceBattery parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DeviceBattery parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DeviceBattery parseFrom(InputStream input) throws IOException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DeviceBattery parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static DeviceBattery parseFrom(CodedInputStream input) throws IOException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DeviceBattery parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (DeviceBattery) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static DeviceBattery parseDelimitedFrom(InputStream input) throws IOException {
            return (DeviceBattery) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static DeviceBattery parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (DeviceBattery) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        private DeviceBattery() {
        }

        public int getTypeValue() {
            return this.type_;
        }

        public BatteryType getType() {
            BatteryType result = BatteryType.forNumber(this.type_);
            return result == null ? BatteryType.UNRECOGNIZED : result;
        }

        private void setType(BatteryType value) {
            this.type_ = value.getNumber();
        }

        private void setTypeValue(int value) {
            this.type_ = value;
        }

        private void clearType() {
            this.type_ = 0;
        }

        public int getBatteryLevel() {
            return this.batteryLevel_;
        }

        private void setBatteryLevel(int value) {
            this.batteryLevel_ = value;
        }

        private void clearBatteryLevel() {
            this.batteryLevel_ = 0;
        }

        public static void setBatteryLevelOf(int batteryLevel, DeviceBattery deviceBattery) {
            deviceBattery.setBatteryLevel(batteryLevel);
        }

        public static void setTypeValueOf(int typeValue, DeviceBattery deviceBattery) {
            deviceBattery.setTypeValue(typeValue);
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new DeviceBattery();
                case NEW_BUILDER:
                    return new DeviceBatteryBuilder(DEFAULT_INSTANCE);
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"type_", "batteryLevel_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\f\u0002\u0004", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (DeviceBattery.class) {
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
            DeviceBattery generatedMessageLite = new DeviceBattery();
            DEFAULT_INSTANCE = generatedMessageLite;
            GeneratedMessageLite.registerDefaultInstance(DeviceBattery.class, generatedMessageLite);
        }
    }
}
