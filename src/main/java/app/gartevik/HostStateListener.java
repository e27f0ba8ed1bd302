package app.gartevik;

/**
 * Events of a host's link, fanned out by HostStateListenerManager.
 */
public interface HostStateListener {

    void onHostInitialized();

    void onHostWaitingConnectable();

    void onHostConnected(int connectionCounts);

    void onHostDisconnected(int connectionCounts);

    void onHostError(int error);

}
