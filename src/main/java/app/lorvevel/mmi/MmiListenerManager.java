/*
 * Shared hub that forwards device events to every MmiListener held in a string-keyed
 * ConcurrentHashMap. Each notify method walks the map's values and makes one callback on every
 * non-null listener. Some translate their arguments first, as notifyEnabled turns a zero byte into
 * true, and some log through LorvevelLogger before fanning out. Walking a ConcurrentHashMap view
 * does not throw if listeners are added or removed meanwhile, though the walk may or may not see
 * those changes.
 */
package app.lorvevel.mmi;

import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;
import logging.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class MmiListenerManager {
    /**
     * Created lazily by getInstance.
     */
    public static MmiListenerManager instance;
    /**
     * Guards creation of instance.
     */
    public static final Object LOCK = new Object();
    public LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Iteration order over the values is not defined, so listeners are called in no particular
     * order.
     */
    public ConcurrentHashMap<String, MmiListener> listeners = new ConcurrentHashMap<>();


    /**
     * Creation happens under LOCK, so concurrent first calls produce one instance. Every call
     * still takes the lock.
     */
    public static MmiListenerManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new MmiListenerManager();
            }
        }
        return instance;
    }

    public final void notifyResult(byte code, boolean flag, String text) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                mmiListener.notifyDeviceName(code, flag, text);
            }
        }
    }

    /**
     * Only the code reaches listeners. The list argument is not passed on.
     */
    public final void notifyList(byte code, ArrayList list) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                mmiListener.notifyGetKeyMap(code);
            }
        }
    }

    public final void notifyStatusPair(byte code, byte value) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                mmiListener.notifyGetVaIndex(code, value);
            }
        }
    }

    /**
     * A value of 0 maps to enabled = true and any other value to false, so 0 gives true and 1
     * gives false.
     */
    public final void notifyEnabled(byte code, byte value) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                if (value == 0) {
                    mmiListener.notifyReloadNv(true, code);
                } else {
                    mmiListener.notifyReloadNv(false, code);
                }
            }
        }
    }

    /**
     * Both branches call onFinished with no arguments, so listeners never see code or value.
     */
    public final void notifyStarted(byte code, byte value) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                if (value == 0) {
                    mmiListener.onFinished();
                } else {
                    mmiListener.onFinished();
                }
            }
        }
    }

    /**
     * Both branches call notifySetKeyMap, whatever the value is.
     */
    public final void notifyStopped(byte code, byte value) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                if (value == 0) {
                    mmiListener.notifySetKeyMap();
                } else {
                    mmiListener.notifySetKeyMap();
                }
            }
        }
    }

    /**
     * Both branches call notifySetVaIndex, whatever the value is.
     */
    public final void notifyFinished(byte code, byte value) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                if (value == 0) {
                    mmiListener.notifySetVaIndex();
                } else {
                    mmiListener.notifySetVaIndex();
                }
            }
        }
    }

    public final void notifyProgress(int first, int second) {
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                mmiListener.onProgress(first, second);
            }
        }
    }

    /**
     * Logs under the tag "LorvevelMmiListenerMgr" before calling each listener's onStopped.
     */
    public final void notifyStopped(String text) {
        String message = LogHelper.concat("onStopped: ", text);
        logger.d("LorvevelMmiListenerMgr", message);
        for (MmiListener mmiListener : this.listeners.values()) {
            if (mmiListener != null) {
                mmiListener.onStopped(text);
            }
        }
    }

    /**
     * The state byte is formatted by ByteUtils.format only for the log line. The explicit iterator
     * behaves like the for-each loops above.
     */
    public final void notifyIrOnOff(byte state) {
        String message = "notifyIrOnOff: " + ByteUtils.format(state);
        logger.d("LorvevelMmiListenerMgr", message);
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                mmiListener.onIrOnOff(state);
            }
        }
    }
}
