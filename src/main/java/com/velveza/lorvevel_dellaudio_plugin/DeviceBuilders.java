package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Holds the builders of the Device DeviceInfo and FindMyBudsInfo messages.
 */
public final class DeviceBuilders {
  private DeviceBuilders() {
  }

  /**
   * Builder of DeviceInfo. Each setter copies the message before writing one string field.
   */
  public static final class DeviceInfoBuilder extends
      GeneratedMessageLite.Builder<Device$DeviceInfo, DeviceInfoBuilder> implements
      MessageLiteOrBuilder {
    public DeviceInfoBuilder(Device$DeviceInfo defaultInstance) {
      super(defaultInstance);
    }

    public DeviceInfoBuilder setAgentChannel(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignAgentChannel(instance, value);
      return this;
    }

    public DeviceInfoBuilder setAgentFwVersion(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignAgentFwVersion(instance, value);
      return this;
    }

    public DeviceInfoBuilder setDeviceName(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignDeviceName(instance, value);
      return this;
    }

    public DeviceInfoBuilder setDeviceProtocol(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignDeviceProtocol(instance, value);
      return this;
    }

    public DeviceInfoBuilder setMacAddress(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignMacAddress(instance, value);
      return this;
    }

    public DeviceInfoBuilder setModelId(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignModelId(instance, value);
      return this;
    }

    public DeviceInfoBuilder setPartnerChannel(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignPartnerChannel(instance, value);
      return this;
    }

    public DeviceInfoBuilder setPartnerFwVersion(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignPartnerFwVersion(instance, value);
      return this;
    }

    public DeviceInfoBuilder setPreferredProtocol(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignPreferredProtocol(instance, value);
      return this;
    }

    public DeviceInfoBuilder setProductId(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignProductId(instance, value);
      return this;
    }

    public DeviceInfoBuilder setVendorId(String value) {
      copyOnWrite();
      Device$DeviceInfo.assignVendorId(instance, value);
      return this;
    }
  }

  public static final class FindMyBudsInfoBuilder extends
      GeneratedMessageLite.Builder<Device$FindMyBudsInfo, FindMyBudsInfoBuilder> implements
      MessageLiteOrBuilder {
    public FindMyBudsInfoBuilder(Device$FindMyBudsInfo defaultInstance) {
      super(defaultInstance);
    }
  }
}
