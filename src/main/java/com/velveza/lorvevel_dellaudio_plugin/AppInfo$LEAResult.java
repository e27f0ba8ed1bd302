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
import java.util.ArrayList;
import java.util.List;

public final class AppInfo$LEAResult extends GeneratedMessageLite<AppInfo$LEAResult, LeaResultBuilder> implements MessageLiteOrBuilder {
    public static final int EXISTING_LEA_DEVICES_FIELD_NUMBER = 6;
    public static final int LEAUDIOMAC2_FIELD_NUMBER = 7;
    public static final int LEAUDIOMAC_FIELD_NUMBER = 3;
    public static final int NEW_LEA_DEVICES_FIELD_NUMBER = 5;
    private static final AppInfo$LEAResult DEFAULT_INSTANCE = new AppInfo$LEAResult();
    public static final int PPID_FIELD_NUMBER = 4;
    private static volatile Parser PARSER;
    public static final int STATUS_FIELD_NUMBER = 1;
    public static final int TYPE_FIELD_NUMBER = 2;
    private ProtobufList existingLeaDevices_ = GeneratedMessageLite.emptyProtobufList();
    private String leAudioMac2_ = "";
    private String leAudioMac_ = "";
    private ProtobufList newLeaDevices_ = GeneratedMessageLite.emptyProtobufList();
    private String ppid_ = "";
    private boolean status_;
    private int type_;

    public enum LeaModel implements EnumLite {
        UNSPECIFIED(0),
        WL3024(1),
        WL5024(2),
        WL7024(3),
        EB525(4),
        SL525(5),
        UNRECOGNIZED(-1);

        public static final int EB525_VALUE = 4;
        public static final int SL525_VALUE = 5;
        public static final int UNSPECIFIED_VALUE = 0;
        public static final int WL3024_VALUE = 1;
        public static final int WL5024_VALUE = 2;
        public static final int WL7024_VALUE = 3;
        private static final EnumLiteMap internalValueMap = new DeviceModelValueMap();
        private final int value;

        @Deprecated
        public static LeaModel valueOf(int i) {
            return forNumber(i);
        }

        LeaModel(int i) {
            this.value = i;
        }

        public static LeaModel forNumber(int i) {
            if (i == 0) {
                return UNSPECIFIED;
            }
            if (i == 1) {
                return WL3024;
            }
            if (i == 2) {
                return WL5024;
            }
            if (i == 3) {
                return WL7024;
            }
            if (i == 4) {
                return EB525;
            }
            if (i != 5) {
                return null;
            }
            return SL525;
        }

        public static EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        public static EnumVerifier internalGetVerifier() {
            return LeaResultVerifier.INSTANCE;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    public static final class LEADevice extends GeneratedMessageLite<LEADevice, AppInfoLeaProcessBuilder> implements LeaProcessOrBuilder {
        public static final int LEAUDIOMAC2_FIELD_NUMBER = 4;
        public static final int LEAUDIOMAC_FIELD_NUMBER = 2;
        private static final LEADevice DEFAULT_INSTANCE = new LEADevice();
        public static final int PPID_FIELD_NUMBER = 3;
        private static volatile Parser PARSER;
        public static final int TYPE_FIELD_NUMBER = 1;
        private String leAudioMac2_ = "";
        private String leAudioMac_ = "";
        private String ppid_ = "";
        private int type_;

        static {
            GeneratedMessageLite.registerDefaultInstance(LEADevice.class, DEFAULT_INSTANCE);
        }

        public static AppInfoLeaProcessBuilder newBuilder() {
            return (AppInfoLeaProcessBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static LEADevice parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static LEADevice parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static AppInfoLeaProcessBuilder newBuilder(LEADevice device) {
            return (AppInfoLeaProcessBuilder) DEFAULT_INSTANCE.createBuilder(device);
        }

        public static LEADevice parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite registry)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, registry);
        }

        public static LEADevice parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite registry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, registry);
        }

        public static LEADevice parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static LEADevice parseFrom(ByteString byteString, ExtensionRegistryLite registry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, registry);
        }

        public static LEADevice parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static LEADevice parseFrom(byte[] bytes, ExtensionRegistryLite registry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, registry);
        }

        public static LEADevice parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static LEADevice parseFrom(InputStream inputStream, ExtensionRegistryLite registry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, registry);
        }

        public static LEADevice parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static LEADevice parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite registry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, registry);
        }

        private LEADevice() {
        }

        private void clearLeAudioMac() {
            this.leAudioMac_ = getDefaultInstance().getLeAudioMac();
        }

        private void clearLeAudioMac2() {
            this.leAudioMac2_ = getDefaultInstance().getLeAudioMac2();
        }

        private void clearPpid() {
            this.ppid_ = getDefaultInstance().getPpid();
        }

        private void clearType() {
            this.type_ = 0;
        }

        public static void setLeAudioMac(LEADevice device, String str) {
            device.setLeAudioMac(str);
        }

        public static void setLeAudioMac2(LEADevice device, String str) {
            device.setLeAudioMac2(str);
        }

        public static void setPpid(LEADevice device, String str) {
            device.setPpid(str);
        }

        public static LEADevice getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static void setType(LEADevice device, LeaModel leaModel) {
            device.setType(leaModel);
        }

        public static Parser parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setLeAudioMac(String str) {
            str.getClass();
            this.leAudioMac_ = str;
        }

        private void setLeAudioMac2(String str) {
            str.getClass();
            this.leAudioMac2_ = str;
        }

        private void setLeAudioMac2Bytes(ByteString bytes) {
            AbstractMessageLite.checkByteStringIsUtf8(bytes);
            this.leAudioMac2_ = bytes.toStringUtf8();
        }

        private void setLeAudioMacBytes(ByteString bytes) {
            AbstractMessageLite.checkByteStringIsUtf8(bytes);
            this.leAudioMac_ = bytes.toStringUtf8();
        }

        private void setPpid(String str) {
            str.getClass();
            this.ppid_ = str;
        }

        private void setPpidBytes(ByteString bytes) {
            AbstractMessageLite.checkByteStringIsUtf8(bytes);
            this.ppid_ = bytes.toStringUtf8();
        }

        private void setType(LeaModel leaModel) {
            this.type_ = leaModel.getNumber();
        }

        private void setTypeValue(int i) {
            this.type_ = i;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new LEADevice();
                case NEW_BUILDER:
                    return new AppInfoLeaProcessBuilder(DEFAULT_INSTANCE);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\f\u0002\u0208\u0003\u0208\u0004\u0208", new Object[]{"type_", "leAudioMac_", "ppid_", "leAudioMac2_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Parser is created lazily with double-checked locking
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (LEADevice.class) {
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

        public String getLeAudioMac() {
            return this.leAudioMac_;
        }

        public String getLeAudioMac2() {
            return this.leAudioMac2_;
        }

        public ByteString getLeAudioMac2Bytes() {
            return ByteString.copyFromUtf8(this.leAudioMac2_);
        }

        public ByteString getLeAudioMacBytes() {
            return ByteString.copyFromUtf8(this.leAudioMac_);
        }

        public String getPpid() {
            return this.ppid_;
        }

        public ByteString getPpidBytes() {
            return ByteString.copyFromUtf8(this.ppid_);
        }

        public LeaModel getType() {
            LeaModel forNumber = LeaModel.forNumber(this.type_);
            return forNumber == null ? LeaModel.UNRECOGNIZED : forNumber;
        }

        public int getTypeValue() {
            return this.type_;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(AppInfo$LEAResult.class, DEFAULT_INSTANCE);
    }

    private void addExistingLeaDevices(LEADevice device) {
        device.getClass();
        ensureExistingLeaDevicesIsMutable();
        this.existingLeaDevices_.add(device);
    }

    private void addNewLeaDevices(LEADevice device) {
        device.getClass();
        ensureNewLeaDevicesIsMutable();
        this.newLeaDevices_.add(device);
    }

    public static LeaResultBuilder newBuilder() {
        return (LeaResultBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AppInfo$LEAResult parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AppInfo$LEAResult parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static LeaResultBuilder newBuilder(AppInfo$LEAResult result) {
        return (LeaResultBuilder) DEFAULT_INSTANCE.createBuilder(result);
    }

    public static AppInfo$LEAResult parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, registry);
    }

    public static AppInfo$LEAResult parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, registry);
    }

    public static AppInfo$LEAResult parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    private void addExistingLeaDevices(int i, LEADevice device) {
        device.getClass();
        ensureExistingLeaDevicesIsMutable();
        this.existingLeaDevices_.add(i, device);
    }

    private void addNewLeaDevices(int i, LEADevice device) {
        device.getClass();
        ensureNewLeaDevicesIsMutable();
        this.newLeaDevices_.add(i, device);
    }

    public static AppInfo$LEAResult parseFrom(ByteString byteString, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, registry);
    }

    public static AppInfo$LEAResult parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static AppInfo$LEAResult parseFrom(byte[] bytes, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, registry);
    }

    public static AppInfo$LEAResult parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AppInfo$LEAResult parseFrom(InputStream inputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, registry);
    }

    public static AppInfo$LEAResult parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static AppInfo$LEAResult parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, registry);
    }

    private AppInfo$LEAResult() {
    }

    private void addAllExistingLeaDevices(Iterable<? extends LEADevice> iterable) {
        ensureExistingLeaDevicesIsMutable();
        AbstractMessageLite.addAll(iterable, this.existingLeaDevices_);
    }

    private void addAllNewLeaDevices(Iterable<? extends LEADevice> iterable) {
        ensureNewLeaDevicesIsMutable();
        AbstractMessageLite.addAll(iterable, this.newLeaDevices_);
    }

    private void clearExistingLeaDevices() {
        this.existingLeaDevices_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearLeAudioMac() {
        this.leAudioMac_ = getDefaultInstance().getLeAudioMac();
    }

    private void clearLeAudioMac2() {
        this.leAudioMac2_ = getDefaultInstance().getLeAudioMac2();
    }

    private void clearNewLeaDevices() {
        this.newLeaDevices_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearPpid() {
        this.ppid_ = getDefaultInstance().getPpid();
    }

    private void clearStatus() {
        this.status_ = false;
    }

    private void clearType() {
        this.type_ = 0;
    }

    public static void addAllExistingLeaDevices(AppInfo$LEAResult result, Iterable<? extends LEADevice> arrayList) {
        result.addAllExistingLeaDevices(arrayList);
    }

    private void ensureExistingLeaDevicesIsMutable() {
        ProtobufList list = this.existingLeaDevices_;
        if (!list.isModifiable()) {
            this.existingLeaDevices_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    private void ensureNewLeaDevicesIsMutable() {
        ProtobufList list = this.newLeaDevices_;
        if (!list.isModifiable()) {
            this.newLeaDevices_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    public static void addAllNewLeaDevices(AppInfo$LEAResult result, Iterable<? extends LEADevice> arrayList) {
        result.addAllNewLeaDevices(arrayList);
    }

    public static void setLeAudioMac(AppInfo$LEAResult result, String str) {
        result.setLeAudioMac(str);
    }

    public static AppInfo$LEAResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setLeAudioMac2(AppInfo$LEAResult result, String str) {
        result.setLeAudioMac2(str);
    }

    public static void setPpid(AppInfo$LEAResult result, String str) {
        result.setPpid(str);
    }

    public static void setStatus(AppInfo$LEAResult result, boolean value) {
        result.setStatus(value);
    }

    public static void setType(AppInfo$LEAResult result, LeaModel leaModel) {
        result.setType(leaModel);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeExistingLeaDevices(int i) {
        ensureExistingLeaDevicesIsMutable();
        this.existingLeaDevices_.remove(i);
    }

    private void removeNewLeaDevices(int i) {
        ensureNewLeaDevicesIsMutable();
        this.newLeaDevices_.remove(i);
    }

    private void setExistingLeaDevices(int i, LEADevice device) {
        device.getClass();
        ensureExistingLeaDevicesIsMutable();
        this.existingLeaDevices_.set(i, device);
    }

    private void setLeAudioMac(String str) {
        str.getClass();
        this.leAudioMac_ = str;
    }

    private void setLeAudioMac2(String str) {
        str.getClass();
        this.leAudioMac2_ = str;
    }

    private void setLeAudioMac2Bytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.leAudioMac2_ = bytes.toStringUtf8();
    }

    private void setLeAudioMacBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.leAudioMac_ = bytes.toStringUtf8();
    }

    private void setNewLeaDevices(int i, LEADevice device) {
        device.getClass();
        ensureNewLeaDevicesIsMutable();
        this.newLeaDevices_.set(i, device);
    }

    private void setPpid(String str) {
        str.getClass();
        this.ppid_ = str;
    }

    private void setPpidBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.ppid_ = bytes.toStringUtf8();
    }

    private void setStatus(boolean value) {
        this.status_ = value;
    }

    private void setType(LeaModel leaModel) {
        this.type_ = leaModel.getNumber();
    }

    private void setTypeValue(int i) {
        this.type_ = i;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new AppInfo$LEAResult();
            case NEW_BUILDER:
                return new LeaResultBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0002\u0000\u0001\u0007\u0002\f\u0003\u0208\u0004\u0208\u0005\u001b\u0006\u001b\u0007\u0208", new Object[]{"status_", "type_", "leAudioMac_", "ppid_", "newLeaDevices_", LEADevice.class, "existingLeaDevices_", LEADevice.class, "leAudioMac2_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Parser is created lazily with double-checked locking
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (AppInfo$LEAResult.class) {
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

    public LEADevice getExistingLeaDevices(int i) {
        return (LEADevice) this.existingLeaDevices_.get(i);
    }

    public int getExistingLeaDevicesCount() {
        return this.existingLeaDevices_.size();
    }

    public List<LEADevice> getExistingLeaDevicesList() {
        return this.existingLeaDevices_;
    }

    public LeaProcessOrBuilder getExistingLeaDevicesOrBuilder(int i) {
        return (LeaProcessOrBuilder) this.existingLeaDevices_.get(i);
    }

    public List<? extends LeaProcessOrBuilder> getExistingLeaDevicesOrBuilderList() {
        return this.existingLeaDevices_;
    }

    public String getLeAudioMac() {
        return this.leAudioMac_;
    }

    public String getLeAudioMac2() {
        return this.leAudioMac2_;
    }

    public ByteString getLeAudioMac2Bytes() {
        return ByteString.copyFromUtf8(this.leAudioMac2_);
    }

    public ByteString getLeAudioMacBytes() {
        return ByteString.copyFromUtf8(this.leAudioMac_);
    }

    public LEADevice getNewLeaDevices(int i) {
        return (LEADevice) this.newLeaDevices_.get(i);
    }

    public int getNewLeaDevicesCount() {
        return this.newLeaDevices_.size();
    }

    public List<LEADevice> getNewLeaDevicesList() {
        return this.newLeaDevices_;
    }

    public LeaProcessOrBuilder getNewLeaDevicesOrBuilder(int i) {
        return (LeaProcessOrBuilder) this.newLeaDevices_.get(i);
    }

    public List<? extends LeaProcessOrBuilder> getNewLeaDevicesOrBuilderList() {
        return this.newLeaDevices_;
    }

    public String getPpid() {
        return this.ppid_;
    }

    public ByteString getPpidBytes() {
        return ByteString.copyFromUtf8(this.ppid_);
    }

    public boolean getStatus() {
        return this.status_;
    }

    public LeaModel getType() {
        LeaModel forNumber = LeaModel.forNumber(this.type_);
        return forNumber == null ? LeaModel.UNRECOGNIZED : forNumber;
    }

    public int getTypeValue() {
        return this.type_;
    }
}
