/*
 * Receives BLE scan callbacks and routes them by variant. For a GattConnection owner, it watches
 * for the single device whose address matches the link parameters and hands it to the connection;
 * on failure it clears the scanning flag. For a BluetoothHelper owner, it keeps a list of devices
 * that is unique by address. Whenever a new address appears, it republishes the whole list as a
 * serialized response through a shared pending result.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import app.bluetooth.BluetoothHelper;
import app.bluetooth2.ScanResultConverter;
import app.device2.DeviceSession;
import app.result.EqPayloadResult;
import app.result.PendingResult;

import com.lorvevel.liblogger.LorvevelLogger;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ConnectedDevicesResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ScanResult;

import lorvevel.plugin.TelemetryMessage;

import java.util.Iterator;

import logging.LogHelper;
import kotlin.jvm.internal.Intrinsics;

/**
 * Scan callback shared by two owners: variant 0 serves a {@link GattConnection},
 * any other variant serves a {@link BluetoothHelper}.
 */
public final class GattScanCallback extends ScanCallback {
    public final int variant;
    public final Object owner;

    public GattScanCallback(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    private void handleEvent(int value) {
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(int errorCode) {
        switch (this.variant) {
            case 0:
                super.onScanFailed(errorCode);
                LorvevelLogger lorvevelLogger = (LorvevelLogger) ((GattConnection) this.owner).logger;
                StringBuilder sb = new StringBuilder();
                sb.append("function = onScanFailed(): errorCode: ");
                sb.append(errorCode);
                lorvevelLogger.e("LorvevelGATT", sb.toString());
                ((GattConnection) this.owner).isScanning = false;
                break;
            default:
                break;
        }
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(int callbackType, ScanResult scanResult) {
        switch (this.variant) {
            case 0:
                super.onScanResult(callbackType, scanResult);
                GattConnection gattConnection = (GattConnection) this.owner;
                LogHelper.logWithValue("function = onScanResult(): callbackType: ", callbackType, (LorvevelLogger) gattConnection.logger, "LorvevelGATT");
                // 4 is ScanSettings.CALLBACK_TYPE_MATCH_LOST
                if (callbackType != 4) {
                    BluetoothDevice device = scanResult.getDevice();
                    // Matching is by hardware address only, and other devices are logged and
                    // ignored. Every matching result calls notifyConnectableAfterDelay, not just
                    // the first one.
                    if (device.getAddress().equals(gattConnection.linkParams.address)) {
                        gattConnection.notifyConnectableAfterDelay(device);
                        break;
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(scanResult, "result");
                BluetoothHelper bluetoothHelper = (BluetoothHelper) this.owner;
                // Results that arrive while the helper is not scanning are dropped, apart from a
                // log line.
                if (bluetoothHelper.scanning) {
                    try {
                        // A linear search finds the entry with the same address and leaves index
                        // at its position, or at -1 if none matches. For example, with devices [A,
                        // B], a result for B gives index 1 and a result for C gives -1.
                        Iterator<ScanResult> iterator = bluetoothHelper.devices.iterator();
                        int index = 0;
                        while (true) {
                            if (!iterator.hasNext()) {
                                index = -1;
                                break;
                            } else if (Intrinsics.areEqual(iterator.next().getDevice().getAddress(), scanResult.getDevice().getAddress())) {
                                break;
                            } else {
                                index++;
                            }
                        }
                        DeviceSession deviceSession = DeviceSession.INSTANCE;
                        DeviceSession.logMessage("plugin", "BLE scan device id" + scanResult.getDevice().getAddress());
                        // Known device: refresh its entry without republishing the list
                        if (index >= 0) {
                            bluetoothHelper.devices.set(index, scanResult);
                            return;
                        }
                        // A fresh builder is created for each new device, so the response holds
                        // the full list exactly once. For devices [A, B] plus a new C, it carries
                        // A, B, C in insertion order.
                        bluetoothHelper.responseBuilder = LorvevelBluetooth$ConnectedDevicesResponse.newBuilder();
                        bluetoothHelper.devices.add(scanResult);
                        for (ScanResult scanResult2 : bluetoothHelper.devices) {
                            TelemetryMessage builder = bluetoothHelper.responseBuilder;
                            LorvevelBluetooth$ScanResult convertedResult = ScanResultConverter.convertScanResult(scanResult2);
                            builder.addDevices(convertedResult);
                        }
                        PendingResult pendingResult = EqPayloadResult.sentinelO;
                        // The serialized list is placed on the shared EqPayloadResult.sentinelO
                        // result and flushed, so each newly seen device republishes the entire
                        // list.
                        pendingResult.payload = bluetoothHelper.responseBuilder.build().toByteArray();
                        pendingResult.flush();
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                DeviceSession deviceSession2 = DeviceSession.INSTANCE;
                DeviceSession.logMessage("plugin", "BLE scan device name 1");
                return;
        }
    }
}
