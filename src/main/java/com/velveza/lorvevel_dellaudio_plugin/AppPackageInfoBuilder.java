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
}
