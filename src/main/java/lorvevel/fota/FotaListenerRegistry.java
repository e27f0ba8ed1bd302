package lorvevel.fota;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentHashMap;

import constants.CommandAction;
import constants.ErrorCode;
import role.FotaRole;
import state.SingleAction;
import usertrigger.PermissionCompat;

/**
 * Listeners of the 1562 and 155x FOTA managers by tag. getInstance() is the managers' event
 * registry; the static instance, which the controls create, is their shared status registry.
 * Null entries are skipped.
 */
public final class FotaListenerRegistry<L extends LorvevelFotaListener> {
    public static final Object LOCK = new Object();
    public static FotaListenerRegistry instance;
    private static FotaListenerRegistry eventRegistry;

    public LorvevelLogger logger;
    public ConcurrentHashMap<String, L> listeners;

    public static FotaListenerRegistry getInstance() {
        synchronized (LOCK) {
            if (eventRegistry == null) {
                FotaListenerRegistry registry = new FotaListenerRegistry();
                registry.logger = LorvevelLogger.getInstance();
                registry.listeners = new ConcurrentHashMap<>();
                eventRegistry = registry;
            }
            return eventRegistry;
        }
    }

    public final void notifyFailure(CommandAction action, ErrorCode error, FotaStatus status) {
        logger.d("LorvevelFotaExListenerMgr", "notifyFailure: " + action + ", " + error + ", " + status);
        for (L listener : listeners.values()) {
            if (listener != null) {
                listener.onFailed(action, error, status);
            }
        }
    }

    public final void notifyError(CommandAction action, ErrorCode error) {
        notifyFailure(action, error, PermissionCompat.fotaStatusOf(error));
    }

    public final void reportError(CommandAction action, ErrorCode error, String message) {
        logger.d("LorvevelFotaExListenerMgr", "reportError: " + message);
        notifyFailure(action, error, PermissionCompat.fotaStatusOf(error));
    }

    public final void notifyError(ErrorCode error) {
        notifyStatus(PermissionCompat.fotaStatusOf(error));
    }

    public final void notifyStatus(FotaStatus status) {
        logger.d("LorvevelFotaExListenerMgr", "notifyStatus: " + status);
        for (L listener : listeners.values()) {
            if (listener != null) {
                listener.onStatus(status);
            }
        }
    }

    public final void setAction(SingleAction action) {
        logger.d("LorvevelFotaExListenerMgr", "setAction: " + action);
        for (L listener : listeners.values()) {
            if (listener != null) {
                listener.onAction(action);
            }
        }
    }

    public final void notifyStarted(String message) {
        logger.d("LorvevelFotaExListenerMgr", message);
    }

    public final void notifyProgress(int progress, FotaRole role) {
        for (L listener : listeners.values()) {
            if (listener != null) {
                listener.onProgress(progress, role);
            }
        }
    }

    public final void resumeOperation() {
        logger.d("LorvevelFotaExListenerMgr", "resumeOperation");
        for (L listener : listeners.values()) {
            if (listener != null) {
                listener.onResumed();
            }
        }
    }
}
