package protocol;

import java.util.UUID;

/**
 * UUIDs of the link. DEFAULT_UUID is the standard serial-port (SPP) UUID; CLIENT_CHARACTERISTIC_CONFIG
 * is the standard client characteristic configuration descriptor; serviceUuid is the 16-bit 0xFC9E
 * service, the byte-swapped form of BleUuids.serviceUuid, which BleUuids parses but does not keep.
 */
public final class BtUuids {
    public static final UUID DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID serviceUuid = UUID.fromString("0000FC9E-0000-1000-8000-00805f9b34fb");

    private BtUuids() {
    }
}
