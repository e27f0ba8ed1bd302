package app.gartevik;

import app.ble.keys.KeyTypeManager;
import buffer.BoundedByteQueue;
import connection.ConnectParams;
import transport.TransportBase;
import transport.TransportMode;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * A host's side of the link to one device, as managers and controls use it: submit TxData to the
 * scheduler and unlock it by locker key, send raw bytes, and register state listeners
 * (HostStateListener, in listenerManager) and packet listeners (HostCallback, in callbackManager)
 * under a tag. GeneralHost is the implementation; ConnectionFactory keeps one per address.
 */
public abstract class DeviceLink {
    public boolean initialized;
    public Context context;
    public LorvevelLogger logger;
    public BoundedByteQueue rxQueue;
    public BoundedByteQueue txQueue;
    public GarteVik garteVik;
    public TransportBase transport;
    /**
     * HostStateListeners: connected, disconnected, initialized, waiting connectable, errors.
     */
    public HostStateListenerManager listenerManager;
    /**
     * HostCallbacks: each received packet is offered to them until one consumes it.
     */
    public HostStateListenerManager callbackManager;
    public ConnectParams params;
    public int packetSize;
    public KeyTypeManager physical;
    /**
     * Read by the MMI and PEQ managers when the host disconnects: true reopens the link.
     */
    public boolean reopenFlag;
    /**
     * True reconnects by itself when the link is lost; the connector turns it off.
     */
    public boolean reconnectEnabled = true;

    public abstract boolean send(byte[] data);

    public abstract void init();

    public abstract boolean openBus();

    public abstract void closeBus();

    public abstract void reopen();

    public abstract void destroy();

    public abstract boolean isReady();

    public abstract void unlockScheduler(String lockerKey);

    public abstract void submit(TxData txData);

    /**
     * Starts handing received packets to the packet listeners.
     */
    public abstract void startScheduler();

    public final void releaseModule(String lockerKey) {
        unlockScheduler(lockerKey);
    }

    public final void finishTransaction(String lockerKey) {
        unlockScheduler(lockerKey);
    }

    /**
     * Mode by TransportMode ordinal: Bypass 0 passes chunks through, H4 1 cuts race, HCI event and
     * ACL frames.
     */
    public final void setTransportMode(TransportMode mode) {
        logger.d("AbstractHost", "function = setTransportMode: " + mode.name());
        transport.mode = mode.ordinal();
    }

    /**
     * A listener already under tag is replaced.
     */
    public final boolean registerConnectionListener(String tag, HostStateListener listener) {
        logger.d("AbstractHost", "function = addHostStateListener: " + tag);
        synchronized (listenerManager) {
            listenerManager.listeners.put(tag, listener);
        }
        return true;
    }

    public final void removeHostListener(String tag) {
        logger.d("AbstractHost", "function = removeHostStateListener: " + tag);
        synchronized (listenerManager) {
            listenerManager.listeners.remove(tag);
        }
    }

    /**
     * A listener already under tag is replaced.
     */
    public final boolean addDataListener(String tag, HostCallback listener) {
        logger.d("AbstractHost", "function = addHostDataListener: " + tag);
        synchronized (callbackManager) {
            callbackManager.listeners.put(tag, listener);
        }
        return true;
    }

    public final void removeDataListener(String tag) {
        logger.d("AbstractHost", "function = removeHostDataListener: " + tag);
        synchronized (callbackManager) {
            callbackManager.listeners.remove(tag);
        }
    }
}
