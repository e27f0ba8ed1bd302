/*
 * Task payload that pairs a Bluetooth device with an int connection state for one session.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothDevice;

import payload.TaskPayload;

public final class DeviceSession extends TaskPayload {
    public int connectionState;
    public BluetoothDevice device;

    /**
     * sessionType goes straight to TaskPayload.
     */
    public DeviceSession(int sessionType) {
        super(sessionType);
    }
}
