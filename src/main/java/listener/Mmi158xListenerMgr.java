package listener;

import com.lorvevel.liblogger.LorvevelLogger;

import role.FotaRole;

import util.ByteUtils;
import logging.LogHelper;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the listeners of the 158x MMI manager (the app.mmi.stage stages), keyed
 * by string. Each notify method walks all current listeners and calls one callback on each.
 */
public final class Mmi158xListenerMgr {
    public static Mmi158xListenerMgr instance;
    public static final Object LOCK = new Object();
    public LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * A concurrent map lets listeners be added or removed while a notification loop runs.
     */
    public ConcurrentHashMap<String, GestureListener> listeners = new ConcurrentHashMap<>();

    /**
     * Creation happens under LOCK so that concurrent first callers share one instance.
     */
    public static Mmi158xListenerMgr getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new Mmi158xListenerMgr();
            }
        }
        return instance;
    }

    /**
     * A key map was read from the earbud with this role id; the entries are already in the gesture
     * cache, so listeners get the role only.
     */
    public final void notifyKeyMap(byte role, ArrayList list) {
        logger.d("LorvevelMmiListenerMgr", "notifyGetKeyMap: role = " + ByteUtils.byteToHex(role));
        for (GestureListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.notifyGetKeyMap(role);
            }
        }
    }

    /**
     * A key map write was answered; success or not, listeners hear it the same way.
     */
    public final void notifyKeyMapSet(byte role, byte status) {
        logger.d("LorvevelMmiListenerMgr", "notifySetKeyMap: role = " + ByteUtils.byteToHex(role) + ", status = " + ByteUtils.byteToHex(status));
        for (GestureListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.notifySetKeyMap();
            }
        }
    }

    /**
     * A status 0 reports the reload as done; any other value as failed.
     */
    public final void onReloadNvReceived(byte role, byte status) {
        logger.d("LorvevelMmiListenerMgr", "notifyReloadNv: role = " + ByteUtils.byteToHex(role) + ", status = " + ByteUtils.byteToHex(status));
        for (GestureListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.notifyReloadNv(status == 0, role);
            }
        }
    }

    public final void notifyDeviceName(FotaRole role, String first, String second) {
        logger.d("LorvevelMmiListenerMgr", "notifyDeviceName: role = " + role);
        for (GestureListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onNamedPair(role.getId(), first, second);
            }
        }
    }

    public final void notifyRespSuccess(String stageName) {
        for (GestureListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.OnRespSuccess(stageName);
            }
        }
    }

    public final void notifyResponseTimeout() {
        for (GestureListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onResponseTimeout();
            }
        }
    }

    /**
     * Logs the text before notifying.
     */
    public final void notifyStopped(String text) {
        logger.d("LorvevelMmiListenerMgr", LogHelper.concat("onStopped: ", text));
        for (GestureListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onStopped(text);
            }
        }
    }

    // The replies below have no listener callback: they are only logged, and the stage outcome
    // reaches the listeners through notifyRespSuccess or notifyStopped.

    public final void notifyStageStatus(byte status) {
        logger.d("LorvevelMmiListenerMgr", "notifyStageStatus: status = " + ByteUtils.byteToHex(status));
    }

    public final void onGestureReceived(FotaRole role, byte status) {
        logReply("onGestureReceived", role, status);
    }

    public final void onGestureSetReceived(FotaRole role, byte status) {
        logReply("onGestureSetReceived", role, status);
    }

    public final void onGestureDoubleTapReceived(FotaRole role, byte status) {
        logReply("onGestureDoubleTapReceived", role, status);
    }

    public final void onGestureConfigReceived(FotaRole role, byte status) {
        logReply("onGestureConfigReceived", role, status);
    }

    public final void onGestureLongPressReceived(FotaRole role, byte status) {
        logReply("onGestureLongPressReceived", role, status);
    }

    public final void onGestureRSocketOpened(byte status) {
        logger.d("LorvevelMmiListenerMgr", "onGestureRSocketOpened: status = " + ByteUtils.byteToHex(status));
    }

    private void logReply(String name, FotaRole role, byte status) {
        logger.d("LorvevelMmiListenerMgr", name + ": role = " + role + ", status = " + ByteUtils.byteToHex(status));
    }
}
