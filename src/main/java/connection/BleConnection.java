package connection;

import app.bluetooth2.BleUuids;

import protocol.ProtocolType;

import java.util.UUID;

/**
 * GATT link parameters: an LE connection that asks for the largest MTU, with the service and the
 * tx (write) and rx (notify) characteristics taken from BleUuids.
 */
public class BleConnection extends ConnectParams {
    public ConnectionMode mode;
    public int mtu;
    public UUID serviceUuid;
    public UUID txUuid;
    public UUID rxUuid;

    public BleConnection(String address) {
        super(address, ProtocolType.GATT_LE);
        this.mode = ConnectionMode.LE;
        this.mtu = 517;
        this.serviceUuid = BleUuids.serviceUuid;
        this.txUuid = BleUuids.txUuid;
        this.rxUuid = BleUuids.rxUuid;
    }
}
