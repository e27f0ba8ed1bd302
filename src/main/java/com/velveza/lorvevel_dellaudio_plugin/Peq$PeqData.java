package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.BatteryMessageOrBuilder;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class Peq$PeqData extends GeneratedMessageLite<Peq$PeqData, BatteryMessageOrBuilder> implements MessageLiteOrBuilder {
    public static final int CUSTOMIZED_EQ_COUNT_FIELD_NUMBER = 2;

    private static final Peq$PeqData DEFAULT_INSTANCE;
    private static volatile Parser PARSER = null;
    public static final int PRESET_EQ_COUNT_FIELD_NUMBER = 1;
    public static final int RUNNING_EQ_INDEX_FIELD_NUMBER = 3;
    private String presetEqCount_ = "";
    private String customizedEqCount_ = "";
    private String runningEqIndex_ = "";

    private Peq$PeqData() {
    }

    public String getPresetEqCount() {
        return this.presetEqCount_;
    }

    public static void applyPresetEqCount(Peq$PeqData peqData, String value) {
        peqData.setPresetEqCount(value);
    }

    public ByteString getPresetEqCountBytes() {
        return ByteString.copyFromUtf8(this.presetEqCount_);
    }

    private void setPresetEqCount(String value) {
        Objects.requireNonNull(value);
        this.presetEqCount_ = value;
    }

    private void clearPresetEqCount() {
        this.presetEqCount_ = getDefaultInstance().getPresetEqCount();
    }

    private void setPresetEqCountBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.presetEqCount_ = value.toStringUtf8();
    }

    public String getCustomizedEqCount() {
        return this.customizedEqCount_;
    }

    public static void applyCustomizedEqCount(Peq$PeqData peqData, String value) {
        peqData.setCustomizedEqCount(value);
    }

    public ByteString getCustomizedEqCountBytes() {
        return ByteString.copyFromUtf8(this.customizedEqCount_);
    }

    private void setCustomizedEqCount(String value) {
        Objects.requireNonNull(value);
        this.customizedEqCount_ = value;
    }

    private void clearCustomizedEqCount() {
        this.customizedEqCount_ = getDefaultInstance().getCustomizedEqCount();
    }

    private void setCustomizedEqCountBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.customizedEqCount_ = value.toStringUtf8();
    }

    public String getRunningEqIndex() {
        return this.runningEqIndex_;
    }

    public static void applyRunningEqIndex(Peq$PeqData peqData, String idx) {
        peqData.setRunningEqIndex(idx);
    }

    public ByteString getRunningEqIndexBytes() {
        return ByteString.copyFromUtf8(this.runningEqIndex_);
    }

    private void setRunningEqIndex(String value) {
        Objects.requireNonNull(value);
        this.runningEqIndex_ = value;
    }

    private void clearRunningEqIndex() {
        this.runningEqIndex_ = getDefaultInstance().getRunningEqIndex();
    }

    private void setRunningEqIndexBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.runningEqIndex_ = value.toStringUtf8();
    }

    public static Peq$PeqData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$PeqData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$PeqData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$PeqData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$PeqData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$PeqData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$PeqData parseFrom(InputStream input) throws IOException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$PeqData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$PeqData parseDelimitedFrom(InputStream input) throws IOException {
        return (Peq$PeqData) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$PeqData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$PeqData) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$PeqData parseFrom(CodedInputStream input) throws IOException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$PeqData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$PeqData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BatteryMessageOrBuilder newBuilder() {
        return (BatteryMessageOrBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static BatteryMessageOrBuilder newBuilder(Peq$PeqData prototype) {
        return (BatteryMessageOrBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Peq$PeqData();
            case NEW_BUILDER:
                return new BatteryMessageOrBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO: {
                // Field names plus the encoded field layout read by the lite runtime
                Object[] objects = {"presetEqCount_", "customizedEqCount_", "runningEqIndex_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0003\0\0\u0001\u0003\u0003\0\0\0\u0001\u0208\u0002\u0208\u0003\u0208", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Peq$PeqData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        Peq$PeqData defaultInstance = new Peq$PeqData();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Peq$PeqData.class, defaultInstance);
    }

    public static Peq$PeqData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
