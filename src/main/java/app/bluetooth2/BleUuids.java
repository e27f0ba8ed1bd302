/*
 * Builds three UUID constants once, when the class loads. Only serviceUuid follows the Bluetooth
 * base-UUID form ending in 00805f9b34fb; rxUuid and txUuid are full 128-bit values.
 */
package app.bluetooth2;

import java.util.UUID;

public abstract class BleUuids {
    public static final UUID serviceUuid;

    public static final UUID rxUuid;

    public static final UUID txUuid;

    static {
        UUID uuid = UUID.fromString("00009EFC-0000-1000-8000-00805f9b34fb");
        serviceUuid = uuid;
        // parsed but not kept
        UUID.fromString("0000FC9E-0000-1000-8000-00805f9b34fb");
        UUID uuid2 = UUID.fromString("5052494d-2dab-0341-6972-6f6861424c45");
        rxUuid = uuid2;
        UUID uuid3 = UUID.fromString("454c4261-686f-7269-4103-AB2d4d495250");
        txUuid = uuid3;
    }
}
