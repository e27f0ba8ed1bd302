package protocol;

/**
 * Physical link a ConnectParams asks for: SPP (RFCOMM socket) or GATT over LE.
 */
public enum ProtocolType {
    SPP,
    GATT_LE
}
