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

public final class LorvevelBluetooth$ReadDescriptorResponse extends GeneratedMessageLite<LorvevelBluetooth$ReadDescriptorResponse, ReadDescriptorResponseBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$ReadDescriptorResponse DEFAULT_INSTANCE;
    private int bitField0_;
    private LorvevelBluetooth$ReadDescriptorRequest request_;
    private ByteString value_ = ByteString.EMPTY;
    private static volatile Parser<LorvevelBluetooth$ReadDescriptorResponse> PARSER;
    public static final int REQUEST_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;

    static {
        LorvevelBluetooth$ReadDescriptorResponse lorvevelBluetooth$ReadDescriptorResponse = new LorvevelBluetooth$ReadDescriptorResponse();
        DEFAULT_INSTANCE = lorvevelBluetooth$ReadDescriptorResponse;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$ReadDescriptorResponse.class, lorvevelBluetooth$ReadDescriptorResponse);
    }

    private LorvevelBluetooth$ReadDescriptorResponse() {
    }

    private void clearRequest() {
        this.request_ = null;
        this.bitField0_ &= -2;
    }

    private void clearValue() {
        this.value_ = getDefaultInstance().getValue();
    }

    public static LorvevelBluetooth$ReadDescriptorResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeRequest(LorvevelBluetooth$ReadDescriptorRequest lorvevelBluetooth$ReadDescriptorRequest) {
        lorvevelBluetooth$ReadDescriptorRequest.getClass();
        LorvevelBluetooth$ReadDescriptorRequest lorvevelBluetooth$ReadDescriptorRequest2 = this.request_;
        if (lorvevelBluetooth$ReadDescriptorRequest2 != null && lorvevelBluetooth$ReadDescriptorRequest2 != LorvevelBluetooth$ReadDescriptorRequest.getDefaultInstance()) {
            this.request_ = (LorvevelBluetooth$ReadDescriptorRequest) LorvevelBluetooth$ReadDescriptorRequest.newBuilder(this.request_).mergeFrom(lorvevelBluetooth$ReadDescriptorRequest).buildPartial();
        } else {
            this.request_ = lorvevelBluetooth$ReadDescriptorRequest;
        }
        this.bitField0_ |= 1;
    }

    public static ReadDescriptorResponseBuilder newBuilder() {
        return (ReadDescriptorResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<LorvevelBluetooth$ReadDescriptorResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setRequest(LorvevelBluetooth$ReadDescriptorRequest lorvevelBluetooth$ReadDescriptorRequest) {
        lorvevelBluetooth$ReadDescriptorRequest.getClass();
        this.request_ = lorvevelBluetooth$ReadDescriptorRequest;
        this.bitField0_ |= 1;
    }

    private void setValue(ByteString byteString) {
        byteString.getClass();
        this.value_ = byteString;
    }

    public static ReadDescriptorResponseBuilder newBuilder(LorvevelBluetooth$ReadDescriptorResponse lorvevelBluetooth$ReadDescriptorResponse) {
        return (ReadDescriptorResponseBuilder) DEFAULT_INSTANCE.createBuilder(lorvevelBluetooth$ReadDescriptorResponse);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$ReadDescriptorResponse();
            case NEW_BUILDER:
                return new ReadDescriptorResponseBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1009\u0000\u0002\n", new Object[]{"bitField0_", "request_", "value_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<LorvevelBluetooth$ReadDescriptorResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$ReadDescriptorResponse.class) {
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

    public LorvevelBluetooth$ReadDescriptorRequest getRequest() {
        LorvevelBluetooth$ReadDescriptorRequest lorvevelBluetooth$ReadDescriptorRequest = this.request_;
        return lorvevelBluetooth$ReadDescriptorRequest == null ? LorvevelBluetooth$ReadDescriptorRequest.getDefaultInstance() : lorvevelBluetooth$ReadDescriptorRequest;
    }

    public ByteString getValue() {
        return this.value_;
    }

    public boolean hasRequest() {
        return (this.bitField0_ & 1) != 0;
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(InputStream inputStream) throws IOException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(CodedInputStream codedInputStream) throws IOException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static LorvevelBluetooth$ReadDescriptorResponse parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return (LorvevelBluetooth$ReadDescriptorResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }
}
