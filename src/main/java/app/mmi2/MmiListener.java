package app.mmi2;

/**
 * Listener of the legacy MMI manager (MmiManager mode 0) and its MmiListenerManager. The
 * requests and MmiListenerManager cast each entry to FlowNotifier for everything else.
 */
public interface MmiListener {
    void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name);

    void notifyPairingModeState(byte state);

    void notifyReloadNv(boolean success, byte role);
}
