package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Internal.ProtobufList;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class LorvevelBluetooth$ScanSettings extends GeneratedMessageLite<LorvevelBluetooth$ScanSettings, ScanSettingsBuilder> implements MessageLiteOrBuilder {
    public static final int ALLOW_DUPLICATES_FIELD_NUMBER = 3;
    public static final int ANDROID_SCAN_MODE_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    public static final int SERVICE_UUIDS_FIELD_NUMBER = 2;
    private static final LorvevelBluetooth$ScanSettings DEFAULT_INSTANCE;
    private boolean allowDuplicates_;
    private int androidScanMode_;
    private ProtobufList serviceUuids_;

    private LorvevelBluetooth$ScanSettings() {
        this.serviceUuids_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void addAllServiceUuids(Iterable<String> iterable) {
        this.ensureServiceUuidsIsMutable();
        AbstractMessageLite.addAll(iterable, this.serviceUuids_);
    }

    private void addServiceUuids(String value) {
        value.getClass();
        this.ensureServiceUuidsIsMutable();
        this.serviceUuids_.add(value);
    }

    private void addServiceUuidsBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.ensureServiceUuidsIsMutable();
        this.serviceUuids_.add(value.toStringUtf8());
    }

    private void clearAllowDuplicates() {
        this.allowDuplicates_ = false;
    }

    private void clearAndroidScanMode() {
        this.androidScanMode_ = 0;
    }

    private void clearServiceUuids() {
        this.serviceUuids_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureServiceUuidsIsMutable() {
        ProtobufList list = this.serviceUuids_;
        if(!list.isModifiable()) {
            this.serviceUuids_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    public static LorvevelBluetooth$ScanSettings getDefaultInstance() {
        return LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE;
    }

    public static ScanSettingsBuilder newBuilder() {
        return (ScanSettingsBuilder)LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE.createBuilder();
    }

    public static ScanSettingsBuilder newBuilder(LorvevelBluetooth$ScanSettings prototype) {
        return (ScanSettingsBuilder)LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$ScanSettings parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$ScanSettings parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$ScanSettings parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser parser() {
        return LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE.getParserForType();
    }

    private void setAllowDuplicates(boolean value) {
        this.allowDuplicates_ = value;
    }

    private void setAndroidScanMode(int value) {
        this.androidScanMode_ = value;
    }

    private void setServiceUuids(int index, String value) {
        value.getClass();
        this.ensureServiceUuidsIsMutable();
        this.serviceUuids_.set(index, value);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch(method) {
            case NEW_MUTABLE_INSTANCE: {
                return new LorvevelBluetooth$ScanSettings();
            }
            case NEW_BUILDER: {
                return new ScanSettingsBuilder(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE);
            }
            case BUILD_MESSAGE_INFO: {
                return GeneratedMessageLite.newMessageInfo(LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u0004\u0002\u021A\u0003\u0007", new Object[]{"androidScanMode_", "serviceUuids_", "allowDuplicates_"});
            }
            case GET_DEFAULT_INSTANCE: {
                return LorvevelBluetooth$ScanSettings.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser parser = LorvevelBluetooth$ScanSettings.PARSER;
                if(parser == null) {
                    Class lock = LorvevelBluetooth$ScanSettings.class;
                    synchronized(lock) {
                        parser = LorvevelBluetooth$ScanSettings.PARSER;
                        if(parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            LorvevelBluetooth$ScanSettings.PARSER = parser;
                        }
                    }
                }

                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }

        throw new UnsupportedOperationException();
    }

    public boolean getAllowDuplicates() {
        return this.allowDuplicates_;
    }

    public int getAndroidScanMode() {
        return this.androidScanMode_;
    }

    public String getServiceUuids(int index) {
        return (String)this.serviceUuids_.get(index);
    }

    public ByteString getServiceUuidsBytes(int index) {
        return ByteString.copyFromUtf8(((String)this.serviceUuids_.get(index)));
    }

    public int getServiceUuidsCount() {
        return this.serviceUuids_.size();
    }

    public List<String> getServiceUuidsList() {
        return this.serviceUuids_;
    }

    static {
        LorvevelBluetooth$ScanSettings defaultInstance = new LorvevelBluetooth$ScanSettings();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$ScanSettings.class, defaultInstance);
    }
}
