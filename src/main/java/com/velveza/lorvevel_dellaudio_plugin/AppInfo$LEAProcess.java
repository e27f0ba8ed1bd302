package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Internal.EnumLite;
import com.google.protobuf.Internal.EnumLiteMap;
import com.google.protobuf.Internal.EnumVerifier;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Parser;
import com.google.protobuf.Internal.ProtobufList;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class AppInfo$LEAProcess extends GeneratedMessageLite<AppInfo$LEAProcess, LeaProcessBuilder> implements MessageLiteOrBuilder {
    public static final int DEVICEIDENTIFIER_FIELD_NUMBER = 2;
    public static final int GROUPTYPE_FIELD_NUMBER = 4;
    public static final int ISADDNEWDEVICE_FIELD_NUMBER = 1;
    public static final int ISAUTOSEARCH_FIELD_NUMBER = 5;
    private static final AppInfo$LEAProcess DEFAULT_INSTANCE = new AppInfo$LEAProcess();
    public static final int PID_FIELD_NUMBER = 3;
    private static volatile Parser PARSER;
    private ProtobufList deviceIdentifier_ = GeneratedMessageLite.emptyProtobufList();
    private int groupType_;
    private boolean isAddNewDevice_;
    private boolean isAutoSearch_;
    private ProtobufList pId_ = GeneratedMessageLite.emptyProtobufList();

    public enum GroupType implements EnumLite {
        headSet(0),
        earbuds(1),
        speakerPhone(2),
        unknown(3),
        UNRECOGNIZED(-1);

        public static final int earbuds_VALUE = 1;
        public static final int headSet_VALUE = 0;
        public static final int speakerPhone_VALUE = 2;
        public static final int unknown_VALUE = 3;
        private static final EnumLiteMap internalValueMap = new LeaProcessValueMap();
        private final int value;

        @Deprecated
        public static GroupType valueOf(int i) {
            return forNumber(i);
        }

        GroupType(int i) {
            this.value = i;
        }

        public static GroupType forNumber(int i) {
            if (i == 0) {
                return headSet;
            }
            if (i == 1) {
                return earbuds;
            }
            if (i == 2) {
                return speakerPhone;
            }
            if (i != 3) {
                return null;
            }
            return unknown;
        }

        public static EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static EnumVerifier internalGetVerifier() {
            return LeaProcessVerifier.INSTANCE;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(AppInfo$LEAProcess.class, DEFAULT_INSTANCE);
    }

    public static LeaProcessBuilder newBuilder() {
        return (LeaProcessBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AppInfo$LEAProcess parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AppInfo$LEAProcess parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static LeaProcessBuilder newBuilder(AppInfo$LEAProcess process) {
        return (LeaProcessBuilder) DEFAULT_INSTANCE.createBuilder(process);
    }

    public static AppInfo$LEAProcess parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, registry);
    }

    public static AppInfo$LEAProcess parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, registry);
    }

    public static AppInfo$LEAProcess parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static AppInfo$LEAProcess parseFrom(ByteString byteString, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, registry);
    }

    public static AppInfo$LEAProcess parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static AppInfo$LEAProcess parseFrom(byte[] bytes, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, registry);
    }

    public static AppInfo$LEAProcess parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AppInfo$LEAProcess parseFrom(InputStream inputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, registry);
    }

    public static AppInfo$LEAProcess parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static AppInfo$LEAProcess parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, registry);
    }

    private AppInfo$LEAProcess() {
    }

    private void addAllDeviceIdentifier(Iterable<String> iterable) {
        ensureDeviceIdentifierIsMutable();
        AbstractMessageLite.addAll(iterable, this.deviceIdentifier_);
    }

    private void addAllPId(Iterable<String> iterable) {
        ensurePIdIsMutable();
        AbstractMessageLite.addAll(iterable, this.pId_);
    }

    private void addDeviceIdentifier(String str) {
        str.getClass();
        ensureDeviceIdentifierIsMutable();
        this.deviceIdentifier_.add(str);
    }

    private void addDeviceIdentifierBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        ensureDeviceIdentifierIsMutable();
        this.deviceIdentifier_.add(bytes.toStringUtf8());
    }

    private void addPId(String str) {
        str.getClass();
        ensurePIdIsMutable();
        this.pId_.add(str);
    }

    private void addPIdBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        ensurePIdIsMutable();
        this.pId_.add(bytes.toStringUtf8());
    }

    private void clearDeviceIdentifier() {
        this.deviceIdentifier_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearGroupType() {
        this.groupType_ = 0;
    }

    private void clearIsAddNewDevice() {
        this.isAddNewDevice_ = false;
    }

    private void clearIsAutoSearch() {
        this.isAutoSearch_ = false;
    }

    private void clearPId() {
        this.pId_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureDeviceIdentifierIsMutable() {
        ProtobufList list = this.deviceIdentifier_;
        if (!list.isModifiable()) {
            this.deviceIdentifier_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    private void ensurePIdIsMutable() {
        ProtobufList list = this.pId_;
        if (!list.isModifiable()) {
            this.pId_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    public static AppInfo$LEAProcess getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setDeviceIdentifier(int i, String str) {
        str.getClass();
        ensureDeviceIdentifierIsMutable();
        this.deviceIdentifier_.set(i, str);
    }

    private void setGroupType(GroupType groupType) {
        this.groupType_ = groupType.getNumber();
    }

    private void setGroupTypeValue(int i) {
        this.groupType_ = i;
    }

    private void setIsAddNewDevice(boolean value) {
        this.isAddNewDevice_ = value;
    }

    private void setIsAutoSearch(boolean value) {
        this.isAutoSearch_ = value;
    }

    private void setPId(int i, String str) {
        str.getClass();
        ensurePIdIsMutable();
        this.pId_.set(i, str);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new AppInfo$LEAProcess();
            case NEW_BUILDER:
                return new LeaProcessBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0002\u0000\u0001\u0007\u0002\u021a\u0003\u021a\u0004\f\u0005\u0007", new Object[]{"isAddNewDevice_", "deviceIdentifier_", "pId_", "groupType_", "isAutoSearch_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Parser is created lazily with double-checked locking
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (AppInfo$LEAProcess.class) {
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

    public String getDeviceIdentifier(int i) {
        return (String) this.deviceIdentifier_.get(i);
    }

    public ByteString getDeviceIdentifierBytes(int i) {
        return ByteString.copyFromUtf8((String) this.deviceIdentifier_.get(i));
    }

    public int getDeviceIdentifierCount() {
        return this.deviceIdentifier_.size();
    }

    public List<String> getDeviceIdentifierList() {
        return this.deviceIdentifier_;
    }

    public GroupType getGroupType() {
        GroupType forNumber = GroupType.forNumber(this.groupType_);
        return forNumber == null ? GroupType.UNRECOGNIZED : forNumber;
    }

    public int getGroupTypeValue() {
        return this.groupType_;
    }

    public boolean getIsAddNewDevice() {
        return this.isAddNewDevice_;
    }

    public boolean getIsAutoSearch() {
        return this.isAutoSearch_;
    }

    public String getPId(int i) {
        return (String) this.pId_.get(i);
    }

    public ByteString getPIdBytes(int i) {
        return ByteString.copyFromUtf8((String) this.pId_.get(i));
    }

    public int getPIdCount() {
        return this.pId_.size();
    }

    public List<String> getPIdList() {
        return this.pId_;
    }
}
