package connection;

import android.bluetooth.BluetoothDevice;

/**
 * Transport that connectGatt is asked for. Only LE also negotiates the MTU after connecting.
 */
public enum ConnectionMode {
    AUTO(BluetoothDevice.TRANSPORT_AUTO),
    LE(BluetoothDevice.TRANSPORT_LE);

    private final int value;

    ConnectionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
