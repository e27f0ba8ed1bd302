/*
 * Common base that lets DeviceFlowManager run a FlowRequest on any control through runFlow() and
 * fans status codes and messages out to one static listener list shared by every subclass.
 * Listeners are added at most once each and are notified in registration order, from a snapshot
 * taken while the list's monitor is held.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelBaseControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.LinkedList;

/**
 * Base of the SDK controls.
 *
 * The global listener list is shared by all controls; registering, unregistering and
 * notifying all synchronize on the list itself.
 */
public abstract class SdkBaseControl implements LorvevelBaseControl {
    public final LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * Returning true keeps the request as DeviceFlowManager's runningFlow; false lets it start the
     * next queued request at once.
     */
    public abstract boolean runFlow(FlowRequest request);

    /**
     * Static and public, so it is one list across all controls and reachable from any class.
     */
    public static final LinkedList<LorvevelDeviceListener> globalListeners = new LinkedList<>();

    /**
     * Listeners run on the caller's thread while the list's monitor is held, so a listener that
     * blocks also holds up registration and notifications on other threads.
     */
    public final void notifyChanged( LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg ) {
        LorvevelLogger logger = this.logger;
        logger.d("SDKBaseControl", "function = onGlobalChanged");

        synchronized (globalListeners) {
            // statusCode must be non-null. lorvevelBaseMsg may be null and is then passed on to
            // listeners as is.
            logger.d("SDKBaseControl", "variable = code: " + statusCode.getDescription());
            if (lorvevelBaseMsg != null) {
                logger.d("SDKBaseControl", "variable = msg: " + lorvevelBaseMsg.getMsgID().getCmdName());
                logger.d("SDKBaseControl", "variable = isPush: " + lorvevelBaseMsg.isPush());
            }

            // The loop walks a copy, so a listener that registers or unregisters from inside
            // onChanged or onRead changes the list only for later notifications.
            for (LorvevelDeviceListener listener : new LinkedList<>(globalListeners)) {
                listener.onChanged(statusCode, lorvevelBaseMsg);
            }
        }

    }
    /**
     * Same locking and snapshot as notifyChanged(), but calls onRead(); statusCode must be
     * non-null here too.
     */
    public final void notifyRead( LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        LorvevelLogger logger = this.logger;
        logger.d("SDKBaseControl", "function = onGlobalRead");

        synchronized (globalListeners) {
            logger.d("SDKBaseControl", "variable = code: " + statusCode.getDescription());
            if (lorvevelBaseMsg != null) {
                logger.d("SDKBaseControl", "variable = msg: " + lorvevelBaseMsg.getMsgID().getCmdName());
            }

            for (LorvevelDeviceListener listener : new LinkedList<>(globalListeners)) {
                listener.onRead(statusCode, lorvevelBaseMsg);
            }
        }

    }
    @Override
    public final void registerGlobalListener(LorvevelDeviceListener listener) {
        LorvevelLogger logger = this.logger;
        logger.d("SDKBaseControl", "function = registerGlobalListener");
        synchronized(globalListeners) {
            if (!globalListeners.contains(listener)) {
                logger.d("SDKBaseControl", "state = gDeviceListenerList.add()");
                globalListeners.add(listener);
                logger.d("SDKBaseControl", "variable = gDeviceListenerList size: " + globalListeners.size());
            }

        }
    }

    @Override
    public final void unregisterGlobalListener(LorvevelDeviceListener listener) {
        LorvevelLogger logger = this.logger;
        logger.d("SDKBaseControl", "function = unregisterGlobalListener");
        synchronized(globalListeners) {
            if (globalListeners.contains(listener)) {
                logger.d("SDKBaseControl", "state = gDeviceListenerList.remove()");
                globalListeners.remove(listener);
                logger.d("SDKBaseControl", "variable = gDeviceListenerList size: " + globalListeners.size());
            }

        }
    }
}
