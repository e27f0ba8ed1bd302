package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceMatcher implements Function1<Object, Boolean> {
    public final AppInfo$LEAResult.LEADevice device;
    public final int kind;

    public DeviceMatcher(int kind, AppInfo$LEAResult.LEADevice leaDevice) {
        this.kind = kind;
        device = leaDevice;
    }

    @Override
    public final Boolean invoke(Object p1) {
        // Kinds 0 and 1 test the address against both LE audio MACs. Kind 2 tests only
        // getLeAudioMac, and any other kind tests only getLeAudioMac2.
        switch (kind) {
            case 0:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) p1;
                return Intrinsics.areEqual(bluetoothDevice.getAddress(), device.getLeAudioMac()) || Intrinsics.areEqual(bluetoothDevice.getAddress(), device.getLeAudioMac2());
            case 2:
                BluetoothDevice bluetoothDevice2 = (BluetoothDevice) p1;
                return Intrinsics.areEqual(bluetoothDevice2.getAddress(), device.getLeAudioMac());
            case 1:
                BluetoothDevice bluetoothDevice3 = (BluetoothDevice) p1;
                return Intrinsics.areEqual(bluetoothDevice3.getAddress(), device.getLeAudioMac()) || Intrinsics.areEqual(bluetoothDevice3.getAddress(), device.getLeAudioMac2());
            default:
                BluetoothDevice bluetoothDevice4 = (BluetoothDevice) p1;
                return Intrinsics.areEqual(bluetoothDevice4.getAddress(), device.getLeAudioMac2());
        }
    }
}
