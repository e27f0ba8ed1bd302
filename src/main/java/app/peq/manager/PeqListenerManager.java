/*
 * Process-wide singleton that passes PEQ command results and loaded data to every registered
 * PeqFlowHandler. Each notify method iterates the listeners map while holding this instance's
 * monitor. PeqManager.destroy takes the same monitor before clearing the map, so a clear never
 * overlaps a delivery. Every map value is cast to PeqFlowHandler when a notification goes out.
 */
package app.peq.manager;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.peq.data.PeqFilterConfig;
import app.peq.data.PeqSettingsHeader;

import app.lorvevel.control.PeqFlowHandler;

public final class PeqListenerManager {
    /**
     * Only the values are used. Delivery order follows ConcurrentHashMap iteration, which is
     * unspecified.
     */
    public ConcurrentHashMap listeners;
    public LorvevelLogger logger;
    /**
     * Guards only the lazy creation in getInstance; the notify methods lock the instance instead.
     */
    public static final Object lock = new Object();
    public static PeqListenerManager instance = null;

    /**
     * The instance is created and published under the static lock with its logger and map already
     * set. Concurrent first calls therefore share one instance.
     */
    public static PeqListenerManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                PeqListenerManager manager = new PeqListenerManager();
                manager.logger = LorvevelLogger.getInstance();
                manager.listeners = new ConcurrentHashMap<>();
                instance = manager;
            }
        }
        return instance;
    }

    /**
     * A completed command is delivered to each handler as onActionCompleted.
     */
    public final void notifyCompleted(PeqCommand cmd) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                ((PeqFlowHandler) entry.getValue()).onActionCompleted(cmd);
            }
        }
    }

    /**
     * A failed command is delivered to each handler as onActionError.
     */
    public final void notifyFailed(PeqCommand cmd) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                ((PeqFlowHandler) entry.getValue()).onActionError(cmd);
            }
        }
    }

    /**
     * Hands freshly loaded UI data to each handler's onLoadPeqUiData.
     */
    public final void notifyEvent(PeqFilterConfig peqData) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                ((PeqFlowHandler) entry.getValue()).onLoadPeqUiData(peqData);
            }
        }
    }

    /**
     * Hands loaded UI extension data to each handler's onLoadPeqUiExtData.
     */
    public final void notifyResponse(PeqSettingsHeader peqResponseData) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                ((PeqFlowHandler) entry.getValue()).onLoadPeqUiExtData(peqResponseData);
            }
        }
    }

    public final void notifyTimeout(String message) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                if (entry != null) {
                    ((PeqFlowHandler) entry.getValue()).onResponseTimeout(message);
                }
            }
        }
    }

    /**
     * The backup PEQ path has been read; each handler restores the reset category from it.
     */
    public final void notifyLoadBackupPeqSubContent() {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                ((PeqFlowHandler) entry.getValue()).onLoadBackupPeqSubContent();
            }
        }
    }
}
