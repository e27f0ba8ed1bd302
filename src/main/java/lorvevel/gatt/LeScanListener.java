/*
 * Receives LE scan results for a GattConnection: every device found is logged, and a device whose
 * address equals owner.linkParams.address is handed to notifyConnectableAfterDelay; this
 * comparison is case-sensitive, unlike the equalsIgnoreCase checks in GattCallback.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorvevel.liblogger.LorvevelLogger;

public final class LeScanListener implements BluetoothAdapter.LeScanCallback {

  public final GattConnection owner;

  public LeScanListener(GattConnection owner) {
    this.owner = owner;
  }

  @Override
  public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    // Devices with no advertised name are logged as "Unknown device" with their address.
    if (device.getName() == null) {
      ((LorvevelLogger) owner.logger).d(
          "LorvevelGATT", "state = Scanned LE Device: Unknown device: " + device.getAddress());
    } else {
      ((LorvevelLogger) owner.logger).d(
          "LorvevelGATT", "state = Scanned LE Device: " + device.getName() + "; " + device.getAddress());
    }


    // a device matches only by its address, with or without a scan record
    if (device.getAddress().equals(owner.linkParams.address)) {
      owner.notifyConnectableAfterDelay(device);
    }
  }
}
