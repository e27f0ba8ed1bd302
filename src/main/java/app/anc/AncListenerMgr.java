/*
 * Process-wide fan-out of ANC events to listeners stored by tag. getInstance lazily creates the
 * single instance, and each notify method walks the current listener values, skips null entries
 * and calls the matching AncListener callback; most of them log the event first. AncManager adds
 * listeners and clears them on destroy, in both cases while synchronized on this instance.
 */
package app.anc;

import app.anc2.AncTriggerPacket;
import app.anc2.EnvironmentDetectionData;
import role.FotaRole;
import logging.LogHelper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public final class AncListenerMgr {

    /**
     * Guards creation in getInstance so that concurrent first calls build only one manager.
     */
    public static final Object LOCK = new Object();
    /**
     * Set once by getInstance and null until the first call.
     */
    public static AncListenerMgr instance;

    public LorvevelLogger logger;
    /**
     * Keyed by tag. It is a ConcurrentHashMap, so the notify loops can iterate while other threads
     * add or clear entries without a ConcurrentModificationException.
     */
    public ConcurrentHashMap<String, AncListener> listeners;

    /**
     * Logger and map are filled before the instance is published inside the lock, so a caller
     * never receives a manager with a null logger or map.
     */
    public static AncListenerMgr getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                AncListenerMgr mgr = new AncListenerMgr();

                mgr.logger = LorvevelLogger.getInstance();
                mgr.listeners = new ConcurrentHashMap<>();
                instance = mgr;
            }
        }

        return instance;
    }

    /**
     * Logs the cause, then passes it unchanged to each listener's onStopped.
     */
    public final void notifyStopped(String cause) {
        logger.d("LorvevelAncListenerMgr", LogHelper.concat("onStopped: ", cause));
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStopped(cause);
            }
        }
    }

    /**
     * Unlike the other notify methods this one does not log; AncManager.parseNotify logs the
     * module id before calling it. info is a byte pair or an EnvironmentDetectionData, depending
     * on the module id.
     */
    public final void notifyModuleData(int moduleId, Object info) {
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onModuleDataUpdate(moduleId, info);
            }
        }
    }

    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionData info) {
        logger.d("LorvevelAncListenerMgr", "notifyEnvironmentDetectionInfo");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onEnvironmentDetectionInfo(info);
            }
        }
    }

    /**
     * The arguments map by position: operation reaches the listener's status parameter and status
     * reaches its option parameter.
     */
    public final void notifyEnvironmentDetectionStatus(byte operation, byte status) {
        logger.d("LorvevelAncListenerMgr", "notifyEnvironmentDetectionStatus");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onEnvironmentDetectionStatus(operation, status);
            }
        }
    }

    /**
     * Same positional mapping: operation goes to writeAprState and status to writeAprAction.
     */
    public final void notifyAdaptiveEqDetectionStatus(byte operation, byte status) {
        logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqDetectionStatus");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onAdaptiveEqDetectionStatus(operation, status);
            }
        }
    }

    public final void notifyAdaptiveEqSuspendUpdateStatus(byte operation, byte status) {
        logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqSuspendUpdateStatus");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onAdaptiveEqSuspendUpdateStatus(operation, status);
            }
        }
    }

    public final void notifyAdaptiveEqIndex(FotaRole partnerRole, byte index) {
        logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqIndex");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onAdaptiveEqIndex(partnerRole, index);
            }
        }
    }

    public final void notifyAdaptiveEqOutOfEarDetectionStatus(FotaRole partnerRole, byte status) {
        logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqOutOfEarDetectionStatus");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onAdaptiveEqOutOfEarDetectionStatus(partnerRole, status);
            }
        }
    }

    public final void notifyFullAdaptiveAncStatus(byte operation, AncTriggerPacket packet) {
        logger.d("LorvevelAncListenerMgr", "notifyFullAdaptiveAncStatus");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onFullAdaptiveAncStatus(operation, packet);
            }
        }
    }

    /**
     * entryType arrives at the listener's checksum parameter and csvData at its data parameter, by
     * position.
     */
    public final void notifyFullAdaptiveAncPerformanceData(FotaRole partnerRole, byte entryType, byte[] csvData) {
        logger.d("LorvevelAncListenerMgr", "notifyFullAdaptiveAncPerformanceData");
        for (AncListener listener : listeners.values()) {
            if (listener != null) {
                listener.onFullAdaptiveAncPerformanceData(partnerRole, entryType, csvData);
            }
        }
    }

}
