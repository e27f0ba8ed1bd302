package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of AppPackageInfo. The message's NEW_BUILDER case creates it with DEFAULT_INSTANCE.
 */
public final class AppPackageInfoBuilder extends
    GeneratedMessageLite.Builder<AppInfo$AppPackageInfo, AppPackageInfoBuilder> implements
    MessageLiteOrBuilder {
  public AppPackageInfoBuilder(AppInfo$AppPackageInfo defaultInstance) {
    super(defaultInstance);
  }

  public AppPackageInfoBuilder setAppName(String value) {
    copyOnWrite();
    AppInfo$AppPackageInfo.setAppName(instance, value);
    return this;
  }

  public AppPackageInfoBuilder setPackageName(String value) {
    copyOnWrite();
    AppInfo$AppPackageInfo.setPackageName(instance, value);
    return this;
  }

  public AppPackageInfoBuilder setVersion(String value) {
    copyOnWrite();
    AppInfo$AppPackageInfo.setVersion(instance, value);
    return this;
  }

  public AppPackageInfoBuilder setBuildNumber(String value) {
    copyOnWrite();
    AppInfo$AppPackageInfo.setBuildNumber(instance, value);
    return this;
  }

  /**
   * The message's accessor sets the build signature to "" (it takes no value).
   */
  public AppPackageInfoBuilder setBuildSignature() {
    copyOnWrite();
    AppInfo$AppPackageInfo.setBuildSignature(instance);
    return this;
  }

  public AppPackageInfoBuilder setInstallerStore(String value) {
    copyOnWrite();
    AppInfo$AppPackageInfo.setInstallerStore(instance, value);
    return this;
  }
}
