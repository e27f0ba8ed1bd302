package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder of LEAResult.LEADevice; it also carries the LeaProcessOrBuilder marker interface.
 */
public final class AppInfoLeaProcessBuilder
    extends GeneratedMessageLite.Builder<AppInfo$LEAResult.LEADevice, AppInfoLeaProcessBuilder>
   implements
    LeaProcessOrBuilder {
  public AppInfoLeaProcessBuilder(
      AppInfo$LEAResult.LEADevice defaultInstance) {
    super(defaultInstance);
  }

  public AppInfoLeaProcessBuilder setType(AppInfo$LEAResult.LeaModel value) {
    copyOnWrite();
    AppInfo$LEAResult.LEADevice.setType(instance, value);
    return this;
  }

  /**
   * Sets the LE audio address (leAudioMac).
   */
  public AppInfoLeaProcessBuilder setAddress(String value) {
    copyOnWrite();
    AppInfo$LEAResult.LEADevice.setLeAudioMac(instance, value);
    return this;
  }

  /**
   * Sets the second LE audio address (leAudioMac2), the value an earbud's role query gives.
   */
  public AppInfoLeaProcessBuilder setFullModel(String value) {
    copyOnWrite();
    AppInfo$LEAResult.LEADevice.setLeAudioMac2(instance, value);
    return this;
  }

  /**
   * Sets the ppid.
   */
  public AppInfoLeaProcessBuilder setPid(String value) {
    copyOnWrite();
    AppInfo$LEAResult.LEADevice.setPpid(instance, value);
    return this;
  }
}
