package app.gartevik;

import buffer.BoundedByteQueue;

/**
 * What a GeneralHost gives its scheduler and its state machine: the scheduler sends through owner;
 * the machine hands in received bytes, which go to the rx queue, and link events, which go to the
 * host's state listeners.
 */
public final class ReceiveCallback {
    public final GeneralHost owner;

    public ReceiveCallback(GeneralHost owner) {
        this.owner = owner;
    }

    /**
     * The Rx parsing thread cuts the bytes into packets. An entry that does not fit is dropped.
     */
    public void onDataReceived(byte[] data) {
        BoundedByteQueue queue = owner.rxQueue;
        synchronized (queue) {
            try {
                queue.add(data);
            } catch (Exception e) {
                owner.logger.e(e);
            }
        }
    }

    public void onWaitingReady() {
        owner.logger.d("AbstractHost", "function = onHostWaitingConnectable");
        owner.listenerManager.onHostWaitingConnectable();
    }

    /**
     * The listeners hear of the connection, then the host initializes the link.
     */
    public void onConnected(int status) {
        owner.logger.d("AbstractHost", "function = onHostConnected");
        owner.listenerManager.onHostConnected(status);
        owner.init();
    }

    public void onDisconnected(int status) {
        owner.logger.d("AbstractHost", "function = onHostDisconnected");
        owner.listenerManager.onHostDisconnected(status);
    }

    public void onInitialized() {
        owner.listenerManager.onHostInitialized();
    }

    public void onError(int error) {
        owner.listenerManager.onHostError(error);
    }
}
