package connection;

import protocol.BtUuids;
import protocol.ProtocolType;

import java.util.UUID;

/**
 * SPP link parameters: an RFCOMM socket to the serial-port service of the device.
 */
public class EdrLinkCreator extends ConnectParams {
    public UUID uuid;

    public EdrLinkCreator(String address) {
        super(address, ProtocolType.SPP);
        this.uuid = BtUuids.DEFAULT_UUID;
    }
}
