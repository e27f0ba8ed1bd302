package app.bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import app.bluetooth2.BleUuids;
import app.result.EqPayloadResult;
import app.result.PendingResult;
import protocol.BtUuids;

import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ConnectedDevicesResponse;

import java.util.ArrayList;

public final class ScanTask implements Runnable {
    public final BluetoothHelper owner;
    public final int kind;

    public ScanTask(BluetoothHelper bluetoothHelper, int i) {
        kind = i;
        owner = bluetoothHelper;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothHelper bluetoothHelper = owner;
                try {
                    // State is reset before the scan starts, so results from the previous scan are
                    // not mixed in.
                    bluetoothHelper.lastScanTime = System.currentTimeMillis();
                    bluetoothHelper.scanning = true;
                    bluetoothHelper.devices.clear();
                    bluetoothHelper.responseBuilder = LorvevelBluetooth$ConnectedDevicesResponse.newBuilder();
                    ArrayList<ScanFilter> arrayList = new ArrayList<>();
                    // The builder is reused for all three filters. Each build() captures only the
                    // service UUID set just before it, so the filters match any one of the three
                    // UUIDs.
                    ScanFilter.Builder builder = new ScanFilter.Builder();
                    arrayList.add(builder.setServiceUuid(new ParcelUuid(BleUuids.serviceUuid)).build());
                    arrayList.add(builder.setServiceUuid(new ParcelUuid(BtUuids.serviceUuid)).build());
                    arrayList.add(builder.setServiceUuid(new ParcelUuid(BleUuids.txUuid)).build());
                    ScanSettings build = new ScanSettings.Builder().setScanMode(2).build();
                    BluetoothLeScanner bluetoothLeScanner = bluetoothHelper.leScanner;
                    // scanning is already true at this point, even if no scanner exists or
                    // startScan throws.
                    if (bluetoothLeScanner != null) {
                        bluetoothLeScanner.startScan(arrayList, build, bluetoothHelper.timeoutRunnable);
                    }
                } catch (Exception unused) {
                }
                break;
            default:
                BluetoothHelper bluetoothHelper2 = owner;
                if (bluetoothHelper2.isBluetoothEnabled()) {
                    // Without permissions, this returns with scanning left as it was and publishes
                    // nothing.
                    if (BluetoothHelper.checkPermissions(bluetoothHelper2.context)) {
                        BluetoothLeScanner bluetoothLeScanner2 = bluetoothHelper2.leScanner;
                        if (bluetoothLeScanner2 != null) {
                            bluetoothLeScanner2.stopScan(bluetoothHelper2.timeoutRunnable);
                        }
                        bluetoothHelper2.scanning = false;
                        // The results collected so far are published as one serialized response
                        // through sentinelO.
                        PendingResult pending = EqPayloadResult.sentinelO;
                        LorvevelBluetooth$ConnectedDevicesResponse build2 = bluetoothHelper2.responseBuilder.build();
                        pending.payload = build2.toByteArray();
                        pending.flush();
                        return;
                    }
                    return;
                }
                // With Bluetooth off, the scan is only marked stopped, and no result is published.
                bluetoothHelper2.scanning = false;
                break;
        }
    }
}
