package app.gartevik;

/**
 * HostStateListenerManager dispatches only the error and initialized callbacks.
 */
public interface HostStateListener {

    void onHostInitialized();

    void onHostWaitingConnectable();

    void onHostConnected(int connectionCounts);

    void onHostDisconnected(int connectionCounts);

    void onHostError(int error);

}
