package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.HeadsetMessageBuilderOrBuilder;
import lorvevel.plugin.TelemetryMessageOrBuilder;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Internal.ProtobufList;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Peq$EqSheetResponse extends GeneratedMessageLite<Peq$EqSheetResponse, TelemetryMessageOrBuilder> implements MessageLiteOrBuilder {
    private static final Peq$EqSheetResponse DEFAULT_INSTANCE;
    public static final int SHEETS_FIELD_NUMBER = 1;
    private static volatile Parser PARSER = null;
    private ProtobufList sheets_ = GeneratedMessageLite.emptyProtobufList();

    private Peq$EqSheetResponse() {
    }

    public List<Peq$EqSheet> getSheetsList() {
        return this.sheets_;
    }

    public List<? extends HeadsetMessageBuilderOrBuilder> getSheetsOrBuilderList() {
        return this.sheets_;
    }

    public int getSheetsCount() {
        return this.sheets_.size();
    }

    public Peq$EqSheet getSheets(int index) {
        return (Peq$EqSheet) this.sheets_.get(index);
    }

    public HeadsetMessageBuilderOrBuilder getSheetsOrBuilder(int index) {
        return (HeadsetMessageBuilderOrBuilder) this.sheets_.get(index);
    }

    public static void appendSheets(Peq$EqSheetResponse response, Iterable<? extends Peq$EqSheet> additions) {
        response.addAllSheets(additions);
    }

    private void ensureSheetsIsMutable() {
        ProtobufList tmp = this.sheets_;
        if (!tmp.isModifiable()) {
            this.sheets_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setSheets(int index, Peq$EqSheet value) {
        Objects.requireNonNull(value);
        ensureSheetsIsMutable();
        this.sheets_.set(index, value);
    }

    private void addSheets(Peq$EqSheet value) {
        Objects.requireNonNull(value);
        ensureSheetsIsMutable();
        this.sheets_.add(value);
    }

    private void addSheets(int index, Peq$EqSheet value) {
        Objects.requireNonNull(value);
        ensureSheetsIsMutable();
        this.sheets_.add(index, value);
    }

    private void addAllSheets(Iterable<? extends Peq$EqSheet> values) {
        ensureSheetsIsMutable();
        AbstractMessageLite.addAll(values, this.sheets_);
    }

    private void removeSheets(int index) {
        ensureSheetsIsMutable();
        this.sheets_.remove(index);
    }

    private void clearSheets() {
        this.sheets_ = GeneratedMessageLite.emptyProtobufList();
    }

    public static Peq$EqSheetResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$EqSheetResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$EqSheetResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$EqSheetResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$EqSheetResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$EqSheetResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$EqSheetResponse parseFrom(InputStream input) throws IOException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$EqSheetResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$EqSheetResponse parseDelimitedFrom(InputStream input) throws IOException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$EqSheetResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$EqSheetResponse parseFrom(CodedInputStream input) throws IOException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$EqSheetResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$EqSheetResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TelemetryMessageOrBuilder newBuilder() {
        return (TelemetryMessageOrBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static TelemetryMessageOrBuilder newBuilder(Peq$EqSheetResponse prototype) {
        return (TelemetryMessageOrBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Peq$EqSheetResponse();
            case NEW_BUILDER:
                return new TelemetryMessageOrBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO: {
                // Field names and element types plus the encoded field layout read by the lite runtime
                Object[] objects = {"sheets_", Peq$EqSheet.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Peq$EqSheetResponse.class) {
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
        Peq$EqSheetResponse defaultInstance = new Peq$EqSheetResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Peq$EqSheetResponse.class, defaultInstance);
    }

    public static Peq$EqSheetResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
