/*
 * Builds LorvevelBluetooth$ConnectedDevicesResponse messages by appending scan results to the
 * device list one at a time.
 */
package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ConnectedDevicesResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ScanResult;

/**
 * Builder over the given default instance; declares no telemetry fields.
 * The message is LorvevelBluetooth ConnectedDevicesResponse.
 */
public final class TelemetryMessage extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$ConnectedDevicesResponse, TelemetryMessage> implements
    com.google.protobuf.MessageLiteOrBuilder {

  public TelemetryMessage(LorvevelBluetooth$ConnectedDevicesResponse defaultInstance) {
    super(defaultInstance);
  }

  public TelemetryMessage addDevices(LorvevelBluetooth$ScanResult value) {
    // copyOnWrite runs first so that the append changes this builder's own instance, not the
    // default passed to the constructor or a message already built.
    copyOnWrite();
    LorvevelBluetooth$ConnectedDevicesResponse.addDevice(instance, value);
    return this;
  }
}
