package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import lorvevel.plugin.TelemetryMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class LorvevelBluetooth$ConnectedDevicesResponse extends GeneratedMessageLite<LorvevelBluetooth$ConnectedDevicesResponse, TelemetryMessage> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$ConnectedDevicesResponse DEFAULT_INSTANCE;
    public static final int DEVICES_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    private Internal.ProtobufList devices_ = GeneratedMessageLite.emptyProtobufList();

    private LorvevelBluetooth$ConnectedDevicesResponse() {
    }

    private void addAllDevices(Iterable<? extends LorvevelBluetooth$ScanResult> iterable) {
        ensureDevicesIsMutable();
        AbstractMessageLite.addAll(iterable, this.devices_);
    }

    private void addDevices(LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResult) {
        lorvevelBluetooth$ScanResult.getClass();
        ensureDevicesIsMutable();
        this.devices_.add(lorvevelBluetooth$ScanResult);
    }

    private void addDevices(int i, LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResult) {
        lorvevelBluetooth$ScanResult.getClass();
        ensureDevicesIsMutable();
        this.devices_.add(i, lorvevelBluetooth$ScanResult);
    }

    private void clearDevices() {
        this.devices_ = GeneratedMessageLite.emptyProtobufList();
    }

    public static void addDevice(LorvevelBluetooth$ConnectedDevicesResponse lorvevelBluetooth$ConnectedDevicesResponse, LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResult) {
        lorvevelBluetooth$ConnectedDevicesResponse.addDevices(lorvevelBluetooth$ScanResult);
    }

    private void ensureDevicesIsMutable() {
        Internal.ProtobufList protobufList = this.devices_;
        if (!protobufList.isModifiable()) {
            this.devices_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeDevices(int i) {
        ensureDevicesIsMutable();
        this.devices_.remove(i);
    }

    private void setDevices(int i, LorvevelBluetooth$ScanResult lorvevelBluetooth$ScanResult) {
        lorvevelBluetooth$ScanResult.getClass();
        ensureDevicesIsMutable();
        this.devices_.set(i, lorvevelBluetooth$ScanResult);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$ConnectedDevicesResponse();
            case NEW_BUILDER:
                return new TelemetryMessage(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"devices_", LorvevelBluetooth$ScanResult.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parserType = PARSER;
                if (parserType == null) {
                    synchronized (LorvevelBluetooth$ConnectedDevicesResponse.class) {
                        parserType = PARSER;
                        if (parserType == null) {
                            Parser parserImpl = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parserImpl;
                            parserType = parserImpl;
                        }
                    }
                }
                return parserType;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public LorvevelBluetooth$ScanResult getDevices(int i) {
        return (LorvevelBluetooth$ScanResult) this.devices_.get(i);
    }

    public int getDevicesCount() {
        return this.devices_.size();
    }

    public List<LorvevelBluetooth$ScanResult> getDevicesList() {
        return this.devices_;
    }

    public ScanResultOrBuilder getDevicesOrBuilder(int i) {
        return (ScanResultOrBuilder) this.devices_.get(i);
    }

    public List<? extends ScanResultOrBuilder> getDevicesOrBuilderList() {
        return this.devices_;
    }

    static {
        LorvevelBluetooth$ConnectedDevicesResponse l = new LorvevelBluetooth$ConnectedDevicesResponse();
        DEFAULT_INSTANCE = l;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$ConnectedDevicesResponse.class, l);
    }

    public static TelemetryMessage newBuilder() {
        return (TelemetryMessage) DEFAULT_INSTANCE.createBuilder();
    }

    public static TelemetryMessage newBuilder(LorvevelBluetooth$ConnectedDevicesResponse lorvevelBluetooth$ConnectedDevicesResponse) {
        return (TelemetryMessage) DEFAULT_INSTANCE.createBuilder(lorvevelBluetooth$ConnectedDevicesResponse);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistry);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(CodedInputStream codedInput) throws IOException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseFrom(CodedInputStream codedInput, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput, extensionRegistry);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$ConnectedDevicesResponse parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$ConnectedDevicesResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }
}
