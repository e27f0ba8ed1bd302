package lorvevel.gatt;

import android.bluetooth.BluetoothDevice;

import shared.DualSharedPrefs;

public final class DeviceSession extends DualSharedPrefs {
    public int connectionState;
    public BluetoothDevice device;

    /**
     * sessionType goes straight to DualSharedPrefs.
     */
    public DeviceSession(int sessionType) {
        super(sessionType);
    }
}
