package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lorvevel.plugin.IntEntryDefaults;
import lorvevel.plugin.StringEntryDefaults;

public final class LorvevelBluetooth$AdvertisementData extends GeneratedMessageLite<LorvevelBluetooth$AdvertisementData, AdvertisementDataBuilder> implements MessageLiteOrBuilder {
    public static final int CONNECTABLE_FIELD_NUMBER = 3;
    private static final LorvevelBluetooth$AdvertisementData DEFAULT_INSTANCE;
    public static final int LOCAL_NAME_FIELD_NUMBER = 1;
    public static final int MANUFACTURER_DATA_FIELD_NUMBER = 4;
    private static volatile Parser<LorvevelBluetooth$AdvertisementData> PARSER = null;
    public static final int SERVICE_DATA_FIELD_NUMBER = 5;
    public static final int SERVICE_UUIDS_FIELD_NUMBER = 6;
    public static final int TX_POWER_LEVEL_FIELD_NUMBER = 2;
    private int bitField0_;
    private boolean connectable_;
    private MapFieldLite<Integer, ByteString> manufacturerData_;
    private MapFieldLite<String, ByteString> serviceData_;
    private String localName_ = "";
    private Internal.ProtobufList<String> serviceUuids_ = emptyProtobufList();
    private LorvevelBluetooth$Int32Value txPowerLevel_;

    private LorvevelBluetooth$AdvertisementData() {
        MapFieldLite mapFieldLite = MapFieldLite.emptyMapField();
        this.serviceData_ = mapFieldLite;
        this.manufacturerData_ = mapFieldLite;
    }

    private void addAllServiceUuids(Iterable<String> values) {
        ensureServiceUuidsIsMutable();
        AbstractMessageLite.addAll(values, this.serviceUuids_);
    }

    private void addServiceUuids(String value) {
        value.getClass();
        ensureServiceUuidsIsMutable();
        this.serviceUuids_.add(value);
    }

    private void addServiceUuidsBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        ensureServiceUuidsIsMutable();
        this.serviceUuids_.add(value.toStringUtf8());
    }

    private void clearConnectable() {
        this.connectable_ = false;
    }

    private void clearLocalName() {
        this.localName_ = getDefaultInstance().getLocalName();
    }

    private void clearServiceUuids() {
        this.serviceUuids_ = emptyProtobufList();
    }

    private void clearTxPowerLevel() {
        this.txPowerLevel_ = null;
        this.bitField0_ &= -2;
    }

    // Gives the builder access to the mutable manufacturer data map.
    public static Map accessMutableManufacturerDataMap(LorvevelBluetooth$AdvertisementData data) {
        return data.getMutableManufacturerDataMap();
    }

    private void ensureServiceUuidsIsMutable() {
        Internal.ProtobufList<String> tmp = this.serviceUuids_;
        if (!tmp.isModifiable()) {
            this.serviceUuids_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static LorvevelBluetooth$AdvertisementData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private Map<Integer, ByteString> getMutableManufacturerDataMap() {
        return internalGetMutableManufacturerData();
    }

    private Map<String, ByteString> getMutableServiceDataMap() {
        return internalGetMutableServiceData();
    }

    private MapFieldLite<Integer, ByteString> internalGetManufacturerData() {
        return this.manufacturerData_;
    }

    private MapFieldLite<Integer, ByteString> internalGetMutableManufacturerData() {
        MapFieldLite<Integer, ByteString> mapFieldLite = this.manufacturerData_;
        if (!mapFieldLite.isMutable()) {
            this.manufacturerData_ = mapFieldLite.mutableCopy();
        }
        return this.manufacturerData_;
    }

    private MapFieldLite<String, ByteString> internalGetMutableServiceData() {
        MapFieldLite<String, ByteString> mapFieldLite = this.serviceData_;
        if (!mapFieldLite.isMutable()) {
            this.serviceData_ = mapFieldLite.mutableCopy();
        }
        return this.serviceData_;
    }

    private MapFieldLite<String, ByteString> internalGetServiceData() {
        return this.serviceData_;
    }

    private void mergeTxPowerLevel(LorvevelBluetooth$Int32Value value) {
        value.getClass();
        LorvevelBluetooth$Int32Value lorvevelBluetooth$Int32Value = this.txPowerLevel_;
        if (lorvevelBluetooth$Int32Value == null || lorvevelBluetooth$Int32Value == LorvevelBluetooth$Int32Value.getDefaultInstance()) {
            this.txPowerLevel_ = value;
        } else {
            Int32ValueBuilder builder = LorvevelBluetooth$Int32Value.newBuilder(this.txPowerLevel_);
            builder.mergeFrom(value);
            this.txPowerLevel_ = (LorvevelBluetooth$Int32Value) builder.buildPartial();
        }
        this.bitField0_ |= 1;
    }

    public static AdvertisementDataBuilder newBuilder() {
        return (AdvertisementDataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AdvertisementDataBuilder newBuilder(LorvevelBluetooth$AdvertisementData prototype) {
        return (AdvertisementDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$AdvertisementData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$AdvertisementData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$AdvertisementData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<LorvevelBluetooth$AdvertisementData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setConnectable(boolean value) {
        this.connectable_ = value;
    }

    private void setLocalName(String value) {
        value.getClass();
        this.localName_ = value;
    }

    private void setLocalNameBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.localName_ = value.toStringUtf8();
    }

    private void setServiceUuids(int index, String value) {
        value.getClass();
        ensureServiceUuidsIsMutable();
        this.serviceUuids_.set(index, value);
    }

    private void setTxPowerLevel(LorvevelBluetooth$Int32Value value) {
        value.getClass();
        this.txPowerLevel_ = value;
        this.bitField0_ |= 1;
    }

    public boolean containsManufacturerData(int key) {
        return internalGetManufacturerData().containsKey(Integer.valueOf(key));
    }

    public boolean containsServiceData(String key) {
        key.getClass();
        return internalGetServiceData().containsKey(key);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$AdvertisementData();
            case NEW_BUILDER:
                return new AdvertisementDataBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0006\0\u0001\u0001\u0006\u0006\u0002\u0001\0\u0001\u0208\u0002\u1009\0\u0003\u0007\u00042\u00052\u0006\u021a", new Object[]{"bitField0_", "localName_", "txPowerLevel_", "connectable_", "manufacturerData_", IntEntryDefaults.DEFAULT_ENTRY, "serviceData_", StringEntryDefaults.DEFAULT_ENTRY, "serviceUuids_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<LorvevelBluetooth$AdvertisementData> parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$AdvertisementData.class) {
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

    public boolean getConnectable() {
        return this.connectable_;
    }

    public String getLocalName() {
        return this.localName_;
    }

    public ByteString getLocalNameBytes() {
        return ByteString.copyFromUtf8(this.localName_);
    }

    @Deprecated
    public Map<Integer, ByteString> getManufacturerData() {
        return getManufacturerDataMap();
    }

    public int getManufacturerDataCount() {
        return internalGetManufacturerData().size();
    }

    public Map<Integer, ByteString> getManufacturerDataMap() {
        return Collections.unmodifiableMap(internalGetManufacturerData());
    }

    public ByteString getManufacturerDataOrDefault(int key, ByteString defaultValue) {
        MapFieldLite<Integer, ByteString> map = internalGetManufacturerData();
        return map.containsKey(Integer.valueOf(key)) ? (ByteString) map.get(Integer.valueOf(key)) : defaultValue;
    }

    public ByteString getManufacturerDataOrThrow(int key) {
        MapFieldLite<Integer, ByteString> map = internalGetManufacturerData();
        if (map.containsKey(Integer.valueOf(key))) {
            return (ByteString) map.get(Integer.valueOf(key));
        }
        throw new IllegalArgumentException();
    }

    @Deprecated
    public Map<String, ByteString> getServiceData() {
        return getServiceDataMap();
    }

    public int getServiceDataCount() {
        return internalGetServiceData().size();
    }

    public Map<String, ByteString> getServiceDataMap() {
        return Collections.unmodifiableMap(internalGetServiceData());
    }

    public ByteString getServiceDataOrDefault(String key, ByteString defaultValue) {
        key.getClass();
        MapFieldLite<String, ByteString> map = internalGetServiceData();
        return map.containsKey(key) ? (ByteString) map.get(key) : defaultValue;
    }

    public ByteString getServiceDataOrThrow(String key) {
        key.getClass();
        MapFieldLite<String, ByteString> map = internalGetServiceData();
        if (map.containsKey(key)) {
            return (ByteString) map.get(key);
        }
        throw new IllegalArgumentException();
    }

    public String getServiceUuids(int index) {
        return (String) this.serviceUuids_.get(index);
    }

    public ByteString getServiceUuidsBytes(int index) {
        return ByteString.copyFromUtf8((String) this.serviceUuids_.get(index));
    }

    public int getServiceUuidsCount() {
        return this.serviceUuids_.size();
    }

    public List<String> getServiceUuidsList() {
        return this.serviceUuids_;
    }

    public LorvevelBluetooth$Int32Value getTxPowerLevel() {
        LorvevelBluetooth$Int32Value lorvevelBluetooth$Int32Value = this.txPowerLevel_;
        return lorvevelBluetooth$Int32Value == null ? LorvevelBluetooth$Int32Value.getDefaultInstance() : lorvevelBluetooth$Int32Value;
    }

    public boolean hasTxPowerLevel() {
        return (this.bitField0_ & 1) != 0;
    }

    static {
        LorvevelBluetooth$AdvertisementData lorvevelBluetooth$AdvertisementData = new LorvevelBluetooth$AdvertisementData();
        DEFAULT_INSTANCE = lorvevelBluetooth$AdvertisementData;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$AdvertisementData.class, lorvevelBluetooth$AdvertisementData);
    }
}
