/*
 * Sends one host event to every listener stored in a map, after logging the event through the
 * manager's logger. Each of the five event methods holds the manager's own monitor while it walks
 * the entries, so events raised at the same time are delivered one after another, never
 * interleaved. Listeners run on the thread that raised the event, and a listener that throws stops
 * delivery to the entries after it.
 */
package app.gartevik;

import logging.LogHelper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HostStateListenerManager {

    public LorvevelLogger logger;
    /**
     * Each event casts the values to HostStateListener. The keys are never read here, and
     * GeneralHost creates this map as a ConcurrentHashMap.
     */
    public ConcurrentHashMap listeners;

    public void onHostError(int error) {

        LogHelper.logInt("function = onHostError: ", error, this.logger, "HostStateListenerMgr");

        synchronized (this) {

            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {

                HostStateListener stateListener = (HostStateListener) entry.getValue();

                stateListener.onHostError(error);
            }
        }
    }

    public void onHostInitialized() {

        this.logger.d("HostStateListenerMgr", "function = onHostInitialized()");

        synchronized (this) {

            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {

                HostStateListener stateListener = (HostStateListener) entry.getValue();

                stateListener.onHostInitialized();
            }
        }
    }

    public void onHostConnected(int status) {

        LogHelper.logInt("function = onHostConnected: ", status, this.logger, "HostStateListenerMgr");

        synchronized (this) {

            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {

                HostStateListener stateListener = (HostStateListener) entry.getValue();

                stateListener.onHostConnected(status);
            }
        }
    }

    public void onHostDisconnected(int status) {

        LogHelper.logInt("function = onHostDisconnected: ", status, this.logger, "HostStateListenerMgr");

        synchronized (this) {

            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {

                HostStateListener stateListener = (HostStateListener) entry.getValue();

                stateListener.onHostDisconnected(status);
            }
        }
    }

    public void onHostWaitingConnectable() {

        this.logger.d("HostStateListenerMgr", "function = onHostWaitingConnectable()");

        synchronized (this) {

            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {

                HostStateListener stateListener = (HostStateListener) entry.getValue();

                stateListener.onHostWaitingConnectable();
            }
        }
    }
}
