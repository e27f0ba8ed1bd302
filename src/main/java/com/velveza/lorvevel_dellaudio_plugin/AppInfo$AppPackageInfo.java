package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AppInfo$AppPackageInfo extends GeneratedMessageLite<AppInfo$AppPackageInfo, AppPackageInfoBuilder> implements MessageLiteOrBuilder {
    public static final int APPNAME_FIELD_NUMBER = 1;
    public static final int BUILDNUMBER_FIELD_NUMBER = 4;
    public static final int BUILDSIGNATURE_FIELD_NUMBER = 5;
    private static final AppInfo$AppPackageInfo DEFAULT_INSTANCE = new AppInfo$AppPackageInfo();
    public static final int INSTALLERSTORE_FIELD_NUMBER = 6;
    public static final int PACKAGENAME_FIELD_NUMBER = 2;
    private static volatile Parser PARSER;
    public static final int VERSION_FIELD_NUMBER = 3;
    private String appName_ = "";
    private String packageName_ = "";
    private String version_ = "";
    private String buildNumber_ = "";
    private String buildSignature_ = "";
    private String installerStore_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(AppInfo$AppPackageInfo.class, DEFAULT_INSTANCE);
    }

    public static AppPackageInfoBuilder newBuilder() {
        return (AppPackageInfoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AppInfo$AppPackageInfo parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AppInfo$AppPackageInfo parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static AppPackageInfoBuilder newBuilder(AppInfo$AppPackageInfo packageInfo) {
        return (AppPackageInfoBuilder) DEFAULT_INSTANCE.createBuilder(packageInfo);
    }

    public static AppInfo$AppPackageInfo parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, registry);
    }

    public static AppInfo$AppPackageInfo parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, registry);
    }

    public static AppInfo$AppPackageInfo parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static AppInfo$AppPackageInfo parseFrom(ByteString byteString, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, registry);
    }

    public static AppInfo$AppPackageInfo parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static AppInfo$AppPackageInfo parseFrom(byte[] bytes, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, registry);
    }

    public static AppInfo$AppPackageInfo parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AppInfo$AppPackageInfo parseFrom(InputStream inputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, registry);
    }

    public static AppInfo$AppPackageInfo parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static AppInfo$AppPackageInfo parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite registry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, registry);
    }

    private AppInfo$AppPackageInfo() {
    }

    private void clearAppName() {
        this.appName_ = getDefaultInstance().getAppName();
    }

    private void clearBuildNumber() {
        this.buildNumber_ = getDefaultInstance().getBuildNumber();
    }

    private void clearBuildSignature() {
        this.buildSignature_ = getDefaultInstance().getBuildSignature();
    }

    private void clearInstallerStore() {
        this.installerStore_ = getDefaultInstance().getInstallerStore();
    }

    private void clearPackageName() {
        this.packageName_ = getDefaultInstance().getPackageName();
    }

    private void clearVersion() {
        this.version_ = getDefaultInstance().getVersion();
    }

    public static void setAppName(AppInfo$AppPackageInfo packageInfo, String str) {
        packageInfo.setAppName(str);
    }

    public static void setBuildNumber(AppInfo$AppPackageInfo packageInfo, String str) {
        packageInfo.setBuildNumber(str);
    }

    public static void setBuildSignature(AppInfo$AppPackageInfo packageInfo) {
        packageInfo.setBuildSignature("");
    }

    public static AppInfo$AppPackageInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setInstallerStore(AppInfo$AppPackageInfo packageInfo, String str) {
        packageInfo.setInstallerStore(str);
    }

    public static void setPackageName(AppInfo$AppPackageInfo packageInfo, String str) {
        packageInfo.setPackageName(str);
    }

    public static void setVersion(AppInfo$AppPackageInfo packageInfo, String str) {
        packageInfo.setVersion(str);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAppName(String str) {
        str.getClass();
        this.appName_ = str;
    }

    private void setAppNameBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.appName_ = bytes.toStringUtf8();
    }

    private void setBuildNumber(String str) {
        str.getClass();
        this.buildNumber_ = str;
    }

    private void setBuildNumberBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.buildNumber_ = bytes.toStringUtf8();
    }

    private void setBuildSignature(String str) {
        str.getClass();
        this.buildSignature_ = str;
    }

    private void setBuildSignatureBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.buildSignature_ = bytes.toStringUtf8();
    }

    private void setInstallerStore(String str) {
        str.getClass();
        this.installerStore_ = str;
    }

    private void setInstallerStoreBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.installerStore_ = bytes.toStringUtf8();
    }

    private void setPackageName(String str) {
        str.getClass();
        this.packageName_ = str;
    }

    private void setPackageNameBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.packageName_ = bytes.toStringUtf8();
    }

    private void setVersion(String str) {
        str.getClass();
        this.version_ = str;
    }

    private void setVersionBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.version_ = bytes.toStringUtf8();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new AppInfo$AppPackageInfo();
            case NEW_BUILDER:
                return new AppPackageInfoBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0208", new Object[]{"appName_", "packageName_", "version_", "buildNumber_", "buildSignature_", "installerStore_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Parser is created lazily with double-checked locking
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (AppInfo$AppPackageInfo.class) {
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

    public String getAppName() {
        return this.appName_;
    }

    public ByteString getAppNameBytes() {
        return ByteString.copyFromUtf8(this.appName_);
    }

    public String getBuildNumber() {
        return this.buildNumber_;
    }

    public ByteString getBuildNumberBytes() {
        return ByteString.copyFromUtf8(this.buildNumber_);
    }

    public String getBuildSignature() {
        return this.buildSignature_;
    }

    public ByteString getBuildSignatureBytes() {
        return ByteString.copyFromUtf8(this.buildSignature_);
    }

    public String getInstallerStore() {
        return this.installerStore_;
    }

    public ByteString getInstallerStoreBytes() {
        return ByteString.copyFromUtf8(this.installerStore_);
    }

    public String getPackageName() {
        return this.packageName_;
    }

    public ByteString getPackageNameBytes() {
        return ByteString.copyFromUtf8(this.packageName_);
    }

    public String getVersion() {
        return this.version_;
    }

    public ByteString getVersionBytes() {
        return ByteString.copyFromUtf8(this.version_);
    }
}
