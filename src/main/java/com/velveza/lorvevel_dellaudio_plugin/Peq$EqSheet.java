package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.HeadsetMessageBuilder;
import lorvevel.plugin.HeadsetMessageBuilderOrBuilder;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class Peq$EqSheet extends GeneratedMessageLite<Peq$EqSheet, HeadsetMessageBuilder> implements HeadsetMessageBuilderOrBuilder {
    public static final int CATEGORY_ID_FIELD_NUMBER = 1;

    private static final Peq$EqSheet DEFAULT_INSTANCE;
    public static final int NAME_FIELD_NUMBER = 2;
    private static volatile Parser PARSER = null;
    private int categoryId_;
    private String name_ = "";

    private Peq$EqSheet() {
    }

    public int getCategoryId() {
        return this.categoryId_;
    }

    public static void applyCategoryId(int categoryId, Peq$EqSheet sheet) {
        sheet.setCategoryId(categoryId);
    }

    public static void applyName(Peq$EqSheet sheet, String override) {
        sheet.setName(override);
    }

    private void setCategoryId(int value) {
        this.categoryId_ = value;
    }

    private void clearCategoryId() {
        this.categoryId_ = 0;
    }

    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    private void setName(String value) {
        Objects.requireNonNull(value);
        this.name_ = value;
    }

    private void clearName() {
        this.name_ = getDefaultInstance().getName();
    }

    private void setNameBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }

    public static Peq$EqSheet parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$EqSheet parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$EqSheet parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$EqSheet parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$EqSheet parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$EqSheet parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$EqSheet parseFrom(InputStream input) throws IOException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$EqSheet parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$EqSheet parseDelimitedFrom(InputStream input) throws IOException {
        return (Peq$EqSheet) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$EqSheet parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$EqSheet) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$EqSheet parseFrom(CodedInputStream input) throws IOException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$EqSheet parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$EqSheet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HeadsetMessageBuilder newBuilder() {
        return (HeadsetMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static HeadsetMessageBuilder newBuilder(Peq$EqSheet prototype) {
        return (HeadsetMessageBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Peq$EqSheet();
            case NEW_BUILDER:
                return new HeadsetMessageBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO: {
                // Field names plus the encoded field layout read by the lite runtime
                Object[] objects = {"categoryId_", "name_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0004\u0002\u0208", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Peq$EqSheet.class) {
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
        Peq$EqSheet defaultInstance = new Peq$EqSheet();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Peq$EqSheet.class, defaultInstance);
    }

    public static Peq$EqSheet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
