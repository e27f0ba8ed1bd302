package app.gartevik;

/**
 * Implemented by the side that consumes received packets and scheduler timeouts.
 */
public interface HostCallback {

    /**
     * Called when a packet came from the host.
     * @param data data received from host.
     */
    boolean onHostPacketReceived(byte[] data);

    /**
     * Called when the host scheduler has timed out.
     * @param data data which attempt to send when scheduler have been timeout.
     */
    void onHostScheduleTimeout(TxData data);
}
