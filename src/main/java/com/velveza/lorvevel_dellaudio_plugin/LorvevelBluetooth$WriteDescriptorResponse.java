package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LorvevelBluetooth$WriteDescriptorResponse extends GeneratedMessageLite<LorvevelBluetooth$WriteDescriptorResponse, MessageBuilders.WriteDescriptorResponseBuilder> implements MessageLiteOrBuilder {
    public static final int REQUEST_FIELD_NUMBER = 1;
    public static final int SUCCESS_FIELD_NUMBER = 2;
    private static final LorvevelBluetooth$WriteDescriptorResponse DEFAULT_INSTANCE;
    private static volatile Parser<LorvevelBluetooth$WriteDescriptorResponse> PARSER;
    private int bitField0_;
    private LorvevelBluetooth$WriteDescriptorRequest request_;
    private boolean success_;

    private LorvevelBluetooth$WriteDescriptorResponse() {
    }

    static {
        LorvevelBluetooth$WriteDescriptorResponse defaultInstance = new LorvevelBluetooth$WriteDescriptorResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$WriteDescriptorResponse.class, defaultInstance);
    }

    public boolean hasRequest() {
        return (this.bitField0_ & 1) != 0;
    }

    public LorvevelBluetooth$WriteDescriptorRequest getRequest() {
        LorvevelBluetooth$WriteDescriptorRequest request = this.request_;
        return request == null ? LorvevelBluetooth$WriteDescriptorRequest.getDefaultInstance() : request;
    }

    private void setRequest(LorvevelBluetooth$WriteDescriptorRequest value) {
        value.getClass();
        this.request_ = value;
        this.bitField0_ |= 1;
    }

    private void clearRequest() {
        this.request_ = null;
        this.bitField0_ &= -2;
    }

    private void mergeRequest(LorvevelBluetooth$WriteDescriptorRequest value) {
        value.getClass();
        LorvevelBluetooth$WriteDescriptorRequest request = this.request_;
        if (request == null || request == LorvevelBluetooth$WriteDescriptorRequest.getDefaultInstance()) {
            this.request_ = value;
        } else {
            GeneratedMessageLite.Builder builder = LorvevelBluetooth$WriteDescriptorRequest.newBuilder(this.request_);
            builder.mergeFrom(value);
            this.request_ = (LorvevelBluetooth$WriteDescriptorRequest) builder.buildPartial();
        }
        this.bitField0_ |= 1;
    }

    public boolean getSuccess() {
        return this.success_;
    }

    private void setSuccess(boolean value) {
        this.success_ = value;
    }

    private void clearSuccess() {
        this.success_ = false;
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(InputStream input) throws IOException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseDelimitedFrom(InputStream input) throws IOException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(CodedInputStream input) throws IOException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LorvevelBluetooth$WriteDescriptorResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LorvevelBluetooth$WriteDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MessageBuilders.WriteDescriptorResponseBuilder newBuilder() {
        return (MessageBuilders.WriteDescriptorResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static MessageBuilders.WriteDescriptorResponseBuilder newBuilder(LorvevelBluetooth$WriteDescriptorResponse prototype) {
        return (MessageBuilders.WriteDescriptorResponseBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$WriteDescriptorResponse();
            case NEW_BUILDER:
                return new MessageBuilders.WriteDescriptorResponseBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1009\u0000\u0002\u0007", new Object[]{"bitField0_", "request_", "success_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<LorvevelBluetooth$WriteDescriptorResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$WriteDescriptorResponse.class) {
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

    public static LorvevelBluetooth$WriteDescriptorResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<LorvevelBluetooth$WriteDescriptorResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
