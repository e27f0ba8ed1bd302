/*
 * Turns an Android BLE ScanResult into a protobuf ScanResult message built with generated
 * builders. The device part carries the address, name and type, and the result adds the RSSI. The
 * advertisement part carries only manufacturer-specific data, one map entry per manufacturer id;
 * nothing else from the scan record is copied, such as service UUIDs or TX power.
 */
package app.bluetooth2;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.velveza.lorvevel_dellaudio_plugin.AdvertisementDataBuilder;
import com.velveza.lorvevel_dellaudio_plugin.BluetoothDeviceBuilder;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$AdvertisementData;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$BluetoothDevice;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ScanResult;
import com.velveza.lorvevel_dellaudio_plugin.ScanResultBuilder;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public abstract class ScanResultConverter {
    public static LorvevelBluetooth$ScanResult convertScanResult(ScanResult scanResult) {
        BluetoothDeviceBuilder deviceBuilder = LorvevelBluetooth$BluetoothDevice.newBuilder();
        String address = scanResult.getDevice().getAddress();
        deviceBuilder.setRemoteId(address);
        // getName can return null, and generated protobuf string setters reject null, so an
        // unnamed device gets an empty name.
        String name = scanResult.getDevice().getName() != null ? scanResult.getDevice().getName() : "";
        deviceBuilder.setName(name);
        // The codes 1, 2 and 3 are Android's DEVICE_TYPE_CLASSIC, DEVICE_TYPE_LE and
        // DEVICE_TYPE_DUAL. 0 (DEVICE_TYPE_UNKNOWN) and any other value map to UNKNOWN.
        switch (scanResult.getDevice().getType()) {
            case 3:
                deviceBuilder.setType(LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType.DUAL);
                break;
            case 2:
                deviceBuilder.setType(LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType.LE);
                break;
            case 1:
                deviceBuilder.setType(LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType.CLASSIC);
                break;
            default:
                deviceBuilder.setType(LorvevelBluetooth$BluetoothDevice.BluetoothDeviceType.UNKNOWN);
                break;
        }
        LorvevelBluetooth$BluetoothDevice device = deviceBuilder.build();

        ScanResultBuilder resultBuilder = LorvevelBluetooth$ScanResult.newBuilder();
        resultBuilder.setDevice(device);
        int rssi = scanResult.getRssi();
        resultBuilder.setRssi(rssi);

        AdvertisementDataBuilder advBuilder = LorvevelBluetooth$AdvertisementData.newBuilder();
        ScanRecord scanRecord = scanResult.getScanRecord();
        // A result without a scan record leaves manufactureData null, so the advertisement data is
        // built empty.
        SparseArray<byte[]> manufactureData = (scanRecord != null)
                ? scanRecord.getManufacturerSpecificData() : null;

        if (manufactureData != null) {
            int count = manufactureData.size();
            for (int i = 0; i < count; i++) {
                List<Byte> idBytes = new ArrayList<>();
                List<Byte> manufactureDataItem = new ArrayList<>();
                int manufacturerId = manufactureData.keyAt(i);
                // manufacturer id little-endian, followed by the payload
                idBytes.add(Byte.valueOf((byte) (manufacturerId & 0xff)));
                // For example, id 0x1234 gives the bytes 0x34 then 0x12.
                idBytes.add(Byte.valueOf((byte) (manufacturerId >>> 8 & 0xff)));
                manufactureDataItem.addAll(idBytes);
                byte[] dataBytes = manufactureData.valueAt(i);
                // A null payload leaves the value as just the two id bytes.
                if (dataBytes != null) {
                    manufactureDataItem.addAll(ArraysKt.toList(dataBytes));
                }

                // The map key is the same id that was just written as the first two bytes, so id
                // 0x1234 with payload {0xAA} is stored under key 4660 with value 34 12 AA.
                // SparseArray keys are unique, so no entry overwrites another.
                int key = manufactureData.keyAt(i);
                byte[] data = CollectionsKt.toByteArray(manufactureDataItem);
                ByteString data1 = ByteString.copyFrom(data, 0, data.length);
                advBuilder.putManufacturerData(key, data1);
            }
        }

        LorvevelBluetooth$AdvertisementData advertisementData = advBuilder.build();
        resultBuilder.setAdvertisementData(advertisementData);
        return resultBuilder.build();
    }
}
