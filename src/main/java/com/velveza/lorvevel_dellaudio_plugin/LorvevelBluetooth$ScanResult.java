package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LorvevelBluetooth$ScanResult extends GeneratedMessageLite<LorvevelBluetooth$ScanResult, ScanResultBuilder> implements ScanResultOrBuilder {
    public static final int ADVERTISEMENT_DATA_FIELD_NUMBER = 2;
    public static final int DEVICE_FIELD_NUMBER = 1;
    private static final LorvevelBluetooth$ScanResult DEFAULT_INSTANCE;
    private LorvevelBluetooth$AdvertisementData advertisementData_;
    private int bitField0_;
    private LorvevelBluetooth$BluetoothDevice device_;
    private static volatile Parser<LorvevelBluetooth$ScanResult> PARSER;
    public static final int RSSI_FIELD_NUMBER = 3;
    private int rssi_;

    static {
        LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResult = new LorvevelBluetooth$ScanResult();
        DEFAULT_INSTANCE = lorvevelBluetooth$ScanResult;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$ScanResult.class, lorvevelBluetooth$ScanResult);
    }

    private LorvevelBluetooth$ScanResult() {
    }

    private void clearAdvertisementData() {
        this.advertisementData_ = null;
        this.bitField0_ &= -3;
    }

    private void clearDevice() {
        this.device_ = null;
        this.bitField0_ &= -2;
    }

    private void clearRssi() {
        this.rssi_ = 0;
    }

    private void mergeAdvertisementData(LorvevelBluetooth$AdvertisementData lorvevelBluetooth$AdvertisementData) {
        lorvevelBluetooth$AdvertisementData.getClass();
        LorvevelBluetooth$AdvertisementData lorvevelBluetooth$AdvertisementData2 = this.advertisementData_;
        if (lorvevelBluetooth$AdvertisementData2 == null || lorvevelBluetooth$AdvertisementData2 == LorvevelBluetooth$AdvertisementData.getDefaultInstance()) {
            this.advertisementData_ = lorvevelBluetooth$AdvertisementData;
        } else {
            this.advertisementData_ = (LorvevelBluetooth$AdvertisementData) LorvevelBluetooth$AdvertisementData.newBuilder(this.advertisementData_).mergeFrom(lorvevelBluetooth$AdvertisementData).buildPartial();
        }
        this.bitField0_ |= 2;
    }

    private void mergeDevice(LorvevelBluetooth$BluetoothDevice lorvevelBluetooth$BluetoothDevice) {
        lorvevelBluetooth$BluetoothDevice.getClass();
        LorvevelBluetooth$BluetoothDevice lorvevelBluetooth$BluetoothDevice2 = this.device_;
        if (lorvevelBluetooth$BluetoothDevice2 == null || lorvevelBluetooth$BluetoothDevice2 == LorvevelBluetooth$BluetoothDevice.getDefaultInstance()) {
            this.device_ = lorvevelBluetooth$BluetoothDevice;
        } else {
            this.device_ = (LorvevelBluetooth$BluetoothDevice) LorvevelBluetooth$BluetoothDevice.newBuilder(this.device_).mergeFrom(lorvevelBluetooth$BluetoothDevice).buildPartial();
        }
        this.bitField0_ |= 1;
    }

    public static ScanResultBuilder newBuilder() {
        return (ScanResultBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static LorvevelBluetooth$ScanResult parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<LorvevelBluetooth$ScanResult> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAdvertisementData(LorvevelBluetooth$AdvertisementData lorvevelBluetooth$AdvertisementData) {
        lorvevelBluetooth$AdvertisementData.getClass();
        this.advertisementData_ = lorvevelBluetooth$AdvertisementData;
        this.bitField0_ |= 2;
    }

    private void setDevice(LorvevelBluetooth$BluetoothDevice lorvevelBluetooth$BluetoothDevice) {
        lorvevelBluetooth$BluetoothDevice.getClass();
        this.device_ = lorvevelBluetooth$BluetoothDevice;
        this.bitField0_ |= 1;
    }

    private void setRssi(int i) {
        this.rssi_ = i;
    }

    public static ScanResultBuilder newBuilder(LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResult) {
        return (ScanResultBuilder) DEFAULT_INSTANCE.createBuilder(lorvevelBluetooth$ScanResult);
    }

    public static LorvevelBluetooth$ScanResult parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$ScanResult();
            case NEW_BUILDER:
                return new ScanResultBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1009\u0000\u0002\u1009\u0001\u0003\u0004", new Object[]{"bitField0_", "device_", "advertisementData_", "rssi_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<LorvevelBluetooth$ScanResult> parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$ScanResult.class) {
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

    public LorvevelBluetooth$AdvertisementData getAdvertisementData() {
        LorvevelBluetooth$AdvertisementData lorvevelBluetooth$AdvertisementData = this.advertisementData_;
        return lorvevelBluetooth$AdvertisementData == null ? LorvevelBluetooth$AdvertisementData.getDefaultInstance() : lorvevelBluetooth$AdvertisementData;
    }

    public LorvevelBluetooth$BluetoothDevice getDevice() {
        LorvevelBluetooth$BluetoothDevice lorvevelBluetooth$BluetoothDevice = this.device_;
        return lorvevelBluetooth$BluetoothDevice == null ? LorvevelBluetooth$BluetoothDevice.getDefaultInstance() : lorvevelBluetooth$BluetoothDevice;
    }

    public int getRssi() {
        return this.rssi_;
    }

    public boolean hasAdvertisementData() {
        return (this.bitField0_ & 2) != 0;
    }

    public boolean hasDevice() {
        return (this.bitField0_ & 1) != 0;
    }

    public static LorvevelBluetooth$ScanResult parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(CodedInputStream codedInputStream) throws IOException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static LorvevelBluetooth$ScanResult parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return (LorvevelBluetooth$ScanResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static void applyDevice(LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResultScanResult0, LorvevelBluetooth$BluetoothDevice lorvevelBluetooth$BluetoothDeviceD) {
        lorvevelBluetooth$ScanResultScanResult0.setDevice(lorvevelBluetooth$BluetoothDeviceD);
    }

    public static void applyAdvertisementData(LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResultScanResult1, LorvevelBluetooth$AdvertisementData lorvevelBluetooth$AdvertisementDataD) {
        lorvevelBluetooth$ScanResultScanResult1.setAdvertisementData(lorvevelBluetooth$AdvertisementDataD);
    }

    public static void applyRssi(int i, LorvevelBluetooth$ScanResult scanResult) {
        scanResult.setRssi(i);
    }
}
