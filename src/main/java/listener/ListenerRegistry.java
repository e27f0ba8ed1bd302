package listener;

import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Listener registry of the 1568 MMI manager (app.mmi2.MmiManager, mode 1). The app.mmi3 stages
 * call most listener methods directly; the replies below are fanned out from here to every
 * registered listener. Null entries are skipped.
 */
public final class ListenerRegistry {
    public static ListenerRegistry instance;
    public static final Object LOCK = new Object();
    public LorvevelLogger logger;
    public ConcurrentHashMap<String, MmiListener> listeners;

    /**
     * Created once under LOCK. The logger and map are set before the instance is assigned.
     */
    public static ListenerRegistry getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                ListenerRegistry registry = new ListenerRegistry();
                registry.logger = LorvevelLogger.getInstance();
                registry.listeners = new ConcurrentHashMap<>();
                instance = registry;
            }
        }
        return instance;
    }

    public void notifyStopped(String stageName) {
        logger.d("LorvevelMmiListenerMgr", "notifyStopped: " + stageName);
        for (MmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStopped(stageName);
            }
        }
    }

    /** Advanced passthrough state (get reply, or the state a set has applied). */
    public void notifyByteResponse(byte status) {
        logger.d("LorvevelMmiListenerMgr", "notifyAdvancedPassthroughStatus: status= " + ByteUtils.formatByte(status));
        for (MmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.notifyAdvancedPassthroughStatus(status);
            }
        }
    }

    /** Auto power off: the on/off id and the interval in seconds; listeners get the interval. */
    public void notifyIdValueResponse(byte id, int value) {
        logger.d("LorvevelMmiListenerMgr", "notifyAutoPowerOffStatus: id= " + ByteUtils.formatByte(id) + ", time= " + value);
        for (MmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.notifyAutoPowerOffStatus(value);
            }
        }
    }

    /** In-ear (auto play/pause) state. */
    public void notifyByteResult(byte state) {
        logger.d("LorvevelMmiListenerMgr", "notifyInearEnableStatus: state= " + ByteUtils.formatByte(state));
        for (MmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onIrOnOff(state);
            }
        }
    }

    /** Sidetone level a set has applied. */
    public void notifyShortParamSet(short level) {
        logger.d("LorvevelMmiListenerMgr", "notifySidetoneLevel: level= " + level);
        for (MmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.notifySidetoneLevel(level);
            }
        }
    }

    /** Share mode read from module 12. */
    public void onModuleValue(byte mode) {
        notifyShareMode(mode);
    }

    /** Share mode, read or pushed by the device. */
    public void notifyShareMode(byte mode) {
        logger.d("LorvevelMmiListenerMgr", "notifyShareModeState: state= " + ByteUtils.formatByte(mode));
        for (MmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onShareModeState(mode);
            }
        }
    }

    /** Sidetone level read from sub-command 6. */
    public void onSubCommandValue(short level) {
        notifyShortParamSet(level);
    }

    /** Sidetone level pushed by the device (app common module 6). */
    public void notifyAppStatus(int level) {
        notifyShortParamSet((short) level);
    }

    /** Touch state (sub-command 0). */
    public void onSubCommandState(byte status) {
        logger.d("LorvevelMmiListenerMgr", "notifyTouchStatus: status= " + ByteUtils.formatByte(status));
        for (MmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.notifyTouchStatus(status);
            }
        }
    }
}
