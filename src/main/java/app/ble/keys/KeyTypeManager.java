package app.ble.keys;

import connection.ConnectParams;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Collections;
import java.util.Map;

/**
 * Physical link under a host (SPP socket or GATT): open, init, write, close, the connectable check
 * used to reconnect, and destroy.
 */
public abstract class KeyTypeManager {

    /**
     * Holds a Class or the logger instance, depending on the constructor, so check its type before
     * casting.
     */
    public Object logger;

    public KeyTypeManager(Class<?> clazz) {
        this.logger = clazz;
    }

    public KeyTypeManager() {
        this.logger = LorvevelLogger.getInstance();
    }

    /**
     * Closes the link; the state machines hear of it when it is down.
     */
    public abstract int close();

    /**
     * Starts the connectable check; stopCheckConnectable stops it.
     */
    public abstract void startCheckConnectable();

    public abstract void stopCheckConnectable();

    public abstract void destroy();

    /**
     * The link was lost: it is closed, which tells the state machines.
     */
    public int getVersion() {
        return close();
    }

    /**
     * Opens the link to params.address; 0 when the attempt started, otherwise an error code.
     */
    public abstract int open(ConnectParams params);

    /**
     * Sets up tx and rx on the connected link; 32 reaches the state machines when it is done.
     */
    public abstract int init();

    /**
     * Returns an immutable empty map unless a subclass overrides it.
     */
    public Map getKeyInfo() {
        return Collections.emptyMap();
    }

    /**
     * Writes data to the device.
     */
    public abstract int write(byte[] data);
}
