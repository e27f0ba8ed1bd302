package connection;

import protocol.ProtocolType;

/**
 * What a host needs to open its physical link: the device address, the link type and the largest
 * chunk the host writes at once. GATT lowers packetSize to the MTU minus 3 once the MTU is known.
 */
public class ConnectParams {
    public final String address;
    public final ProtocolType linkType;
    /**
     * Starts at 2000, the longest frame TransportBase accepts, so a frame goes out in one write.
     */
    public int packetSize;

    public ConnectParams(String address, ProtocolType linkType) {
        this.address = address;
        this.linkType = linkType;
        this.packetSize = 2000;
    }
}
