package app.device;

import app.gartevik.DeviceLink;
import app.gartevik.GeneralHost;
import app.gartevik.HostStateListener;
import connection.ConnectParams;

import android.bluetooth.BluetoothLeAudio;
import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates and keeps one DeviceLink (a GeneralHost) per device address. The connector sets its
 * fields after construction.
 */
public final class ConnectionFactory {
    public DeviceLink mCurrentLink;
    public Object mLock;
    public LorvevelLogger logger;
    public Context context;
    /**
     * Address to link.
     */
    public HashMap<String, DeviceLink> linkMap;
    /**
     * LE audio profile proxy, kept by ProfileServiceListener kind 0.
     */
    public BluetoothLeAudio leAudio;

    /**
     * kind is the id the creator passes; the factory makes no use of it.
     */
    public ConnectionFactory(int kind) {
    }

    /**
     * Returns the link for params.address, creating it on first use, registers the listeners on it
     * and opens it. Connection events reach the listeners.
     */
    public DeviceLink createLink(ConnectParams params, HashMap<String, HostStateListener> listeners) {
        logger.d("LorvevelLinker", "function = createLink: " + params.address);
        synchronized (mLock) {
            DeviceLink link = linkMap.get(params.address);
            if (link == null) {
                link = new GeneralHost(context, params);
                linkMap.put(params.address, link);
            }
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                link.registerConnectionListener(entry.getKey(), entry.getValue());
            }
            mCurrentLink = link;
            link.openBus();
            return link;
        }
    }

    public DeviceLink getDeviceLink(String address) {
        synchronized (mLock) {
            return linkMap.get(address);
        }
    }

    public boolean isConnected(String address) {
        DeviceLink link = getDeviceLink(address);
        return link != null && link.isReady();
    }

    /**
     * Closes the link's bus (its state listeners hear the disconnect) and forgets it.
     */
    public void disconnect(String address) {
        logger.d("LorvevelLinker", "function = disconnect: " + address);
        DeviceLink link;
        synchronized (mLock) {
            link = linkMap.remove(address);
            if (link == mCurrentLink) {
                mCurrentLink = null;
            }
        }
        if (link != null) {
            link.closeBus();
        }
    }

    public void destroy() {
        logger.d("LorvevelLinker", "function = destroy()");
        synchronized (mLock) {
            for (DeviceLink link : linkMap.values()) {
                link.destroy();
            }
            linkMap.clear();
            mCurrentLink = null;
        }
    }
}
