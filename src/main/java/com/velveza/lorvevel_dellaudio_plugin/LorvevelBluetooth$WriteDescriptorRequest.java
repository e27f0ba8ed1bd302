package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Names the descriptor to write, as ReadDescriptorRequest does, and carries the value.
 */
public final class LorvevelBluetooth$WriteDescriptorRequest extends GeneratedMessageLite<LorvevelBluetooth$WriteDescriptorRequest, WriteDescriptorRequestBuilder> implements MessageLiteOrBuilder {
    private static final LorvevelBluetooth$WriteDescriptorRequest DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int REMOTE_ID_FIELD_NUMBER = 1;
    public static final int SERVICE_UUID_FIELD_NUMBER = 2;
    public static final int SECONDARY_SERVICE_UUID_FIELD_NUMBER = 3;
    public static final int CHARACTERISTIC_UUID_FIELD_NUMBER = 4;
    public static final int DESCRIPTOR_UUID_FIELD_NUMBER = 5;
    public static final int VALUE_FIELD_NUMBER = 6;
    private String remoteId_ = "";
    private String serviceUuid_ = "";
    private String secondaryServiceUuid_ = "";
    private String characteristicUuid_ = "";
    private String descriptorUuid_ = "";
    private ByteString value_;

    private LorvevelBluetooth$WriteDescriptorRequest() {
        this.value_ = ByteString.EMPTY;
    }

    public String getRemoteId() {
        return this.remoteId_;
    }

    public ByteString getRemoteIdBytes() {
        return ByteString.copyFromUtf8(this.remoteId_);
    }

    public String getServiceUuid() {
        return this.serviceUuid_;
    }

    public ByteString getServiceUuidBytes() {
        return ByteString.copyFromUtf8(this.serviceUuid_);
    }

    public String getSecondaryServiceUuid() {
        return this.secondaryServiceUuid_;
    }

    public ByteString getSecondaryServiceUuidBytes() {
        return ByteString.copyFromUtf8(this.secondaryServiceUuid_);
    }

    public String getCharacteristicUuid() {
        return this.characteristicUuid_;
    }

    public ByteString getCharacteristicUuidBytes() {
        return ByteString.copyFromUtf8(this.characteristicUuid_);
    }

    public String getDescriptorUuid() {
        return this.descriptorUuid_;
    }

    public ByteString getDescriptorUuidBytes() {
        return ByteString.copyFromUtf8(this.descriptorUuid_);
    }

    public ByteString getValue() {
        return this.value_;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LorvevelBluetooth$WriteDescriptorRequest();
            case NEW_BUILDER:
                return new WriteDescriptorRequestBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\n", new Object[]{"remoteId_", "serviceUuid_", "secondaryServiceUuid_", "characteristicUuid_", "descriptorUuid_", "value_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (LorvevelBluetooth$WriteDescriptorRequest.class) {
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

    static {
        LorvevelBluetooth$WriteDescriptorRequest defaultInstance = new LorvevelBluetooth$WriteDescriptorRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(LorvevelBluetooth$WriteDescriptorRequest.class, defaultInstance);
    }

    public static LorvevelBluetooth$WriteDescriptorRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WriteDescriptorRequestBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static WriteDescriptorRequestBuilder newBuilder(LorvevelBluetooth$WriteDescriptorRequest prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static LorvevelBluetooth$WriteDescriptorRequest parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LorvevelBluetooth$WriteDescriptorRequest parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
