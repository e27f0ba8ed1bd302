/*
 * Runs on a Timer thread when a response or delay timer expires, and passes the timeout to the
 * owner that kind selects, casting target to that owner's type. Six handlers share one shape. Each
 * guards the owner's state, mostly with a ReentrantLock tried at once and then for up to 5 s. It
 * then drops the stored timer reference and asks the current stage or command to retry. When the
 * retry is declined, it drops pending work and the stage and tells listeners. The tx-scheduler
 * kind instead informs host listeners, frees GarteVik's in-flight slot and calls scheduleNext. The
 * user-trigger kind posts an error message to its state machine.
 */
package app.gartevik;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import statemachine.StateMachineHandler;
import usertrigger.AncUserTriggerStateMachine;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.mmi.MmiListenerManager;
import app.anc.AncListener;
import app.anc.AncManager;
import app.anc.stage.AncStage;
import app.mmi2.MmiManager;
import app.mmi3.MmiStage;
import app.peq.manager.PeqManager;
import app.peq.stage.PeqBaseCommand;
import listener.Mmi158xListenerMgr;
import listener.ListenerRegistry;
import app.mmi.command.BaseRequest;
import app.peq.data.PeqConfig;
import app.fota.race.RaceFotaManager;
import lorvevel.fota.LorvevelFotaManager;

/**
 * Response timeout task shared by the tx scheduler and the MMI, ANC and PEQ managers.
 * <p>
 * The {@code kind} field selects the owner:
 * <ul>
 * <li>{@code 0} – tx scheduler packet timeout (20 s)</li>
 * <li>{@code 1} – MMI response timeout</li>
 * <li>{@code 2} – ANC response timeout</li>
 * <li>{@code 3} – MMI manager response timeout with retry</li>
 * <li>{@code 4} – ANC user-trigger state machine timeout</li>
 * <li>{@code 5} – MMI 1568 response timeout</li>
 * <li>{@code 6} – MMI 158x response timeout</li>
 * <li>{@code 8} – 1562 FOTA delayed command timer, {@code 9} – its response timeout</li>
 * <li>{@code 10} – 155x FOTA response timeout</li>
 * <li>any other – PEQ response timeout</li>
 * </ul>
 */
public final class ScheduleTimeoutTask extends TimerTask {

    /** Identifies which session this timeout belongs to. */
    public final int kind;

    /** Owner object of this timeout. */
    public final Object target;

    /**
     * kind picks the handler in run(), and target must be the type that handler casts to
     * (GarteVik for 0, LorvevelMmiConnector for 1 and 6, AncManager for 2, MmiManager for 3 and
     * 5, AncUserTriggerStateMachine for 4, LorvevelFotaManager for 8 and 9, RaceFotaManager for
     * 10, PeqManager otherwise), or run() throws
     * ClassCastException.
     */
    public ScheduleTimeoutTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any kind outside 0 to 6 and 8 to 10 falls through to the PEQ handler.
        switch (kind) {
            case 0:
                runTxDataTimeout();
                break;
            case 1:
                handleMmiTimeout();
                break;
            case 2:
                runAncResponseTimeout();
                break;
            case 3:
                runMmiManagerTimeout();
                break;
            case 4:
                runAncUserTriggerTimeout();
                break;
            case 5:
                handleMmi1568Timeout();
                break;
            case 6:
                runLegacyMmi158xResponseTimeout();
                break;
            // Stops the delay timer first, then lets the current stage finish if one is set; with
            // no stage, nothing further happens.
            case 8: {
                // the delay before the next commands of the 1562 stage is over
                LorvevelFotaManager manager = (LorvevelFotaManager) target;
                manager.stopDelayedCmdTimer();
                if (manager.currentStage != null) {
                    manager.currentStage.finishStage();
                }
                break;
            }
            case 9:
                ((LorvevelFotaManager) target).handleRspTimeout();
                break;
            case 10:
                ((RaceFotaManager) target).handleRspTimeout();
                break;
            default:
                runPeqResponseTimeout();
                break;
        }
    }

    /**
     * Fires when the 20-second timer armed by GarteVik.scheduleNext expires. Host listeners get
     * the timed-out packet first, then the slot is freed and the next packet is sent.
     */
    private void runTxDataTimeout() {
        GarteVik scheduler = (GarteVik) target;
        scheduler.logger.d("LorvevelGarteVik", "state = TimeoutTask()");
        ReceiveCallback callback = scheduler.host;
        // Captured here so the listeners below still get this packet after currentTxData is
        // nulled.
        TxData timedOutData = scheduler.currentTxData;
        callback.owner.logger.d("AbstractHost", "function = onScheduleTimeout");
        HostStateListenerManager listenerMgr = callback.owner.callbackManager;
        listenerMgr.logger.d("HostDataListenerMgr", "function = onHostScheduleTimeout()");
        synchronized (listenerMgr) {
            for (Map.Entry<?, HostCallback> entry : (Set<Map.Entry<?, HostCallback>>) listenerMgr.listeners.entrySet()) {
                entry.getValue().onHostScheduleTimeout(timedOutData);
            }
        }
        // currentTxData must be null before scheduleNext runs, because that method only logs while
        // a packet is in flight. Without this step the queues would stall.
        synchronized (scheduler.lock) {
            scheduler.currentTxData = null;
        }
        scheduler.scheduleNext();
    }

    /**
     * Same retry-or-stop flow as handleMmiTimeout, but for the 158x stage type. It has no
     * requiresAck check, so the stop notification depends only on initialized.
     */
    private void runLegacyMmi158xResponseTimeout() {
        LorvevelMmiConnector mmi = (LorvevelMmiConnector) target;
        mmi.logger.d("AirohaMmiMgr158x", "RspTimeoutTask()");
        // Set before the lock attempt, so it changes even when the lock can't be had.
        mmi.connectionState = 2000;
        try {
            // Tries the queue lock at once, then waits up to 5 s. If both attempts fail, nothing
            // else changes. An interrupt during the wait ends up in the catch below.
            if (((ReentrantLock) mmi.queueLock).tryLock() || ((ReentrantLock) mmi.queueLock).tryLock(5000, TimeUnit.MILLISECONDS)) {
                mmi.rspTimer = null;
                app.mmi.stage.MmiStage stage = (app.mmi.stage.MmiStage) mmi.currentStage;
                // With no current stage there is nothing to retry, so only the module is released.
                if (stage == null) {
                    mmi.currentStage = null;
                    ((DeviceLink) mmi.connector).releaseModule("AirohaMMI158x");
                } else {
                    // Kept so the failed stage's tag can be passed to notifyStopped after
                    // currentStage is cleared.
                    String rspStatus = stage.logTag;
                    mmi.logger.d("AirohaMmiMgr158x", rspStatus + ": RspTimeoutTask");
                    // When retry() returns true nothing more happens here and the stage stays
                    // current.
                    if (!((app.mmi.stage.MmiStage) mmi.currentStage).retry()) {
                        // The queue is cleared under the connector's own monitor, a guard separate
                        // from queueLock, so stages queued behind the failed one are dropped.
                        synchronized (mmi) {
                            ConcurrentLinkedQueue queue = mmi.queue;
                            if (queue != null) {
                                queue.clear();
                            }
                        }
                        mmi.currentStage = null;
                        ((DeviceLink) mmi.connector).releaseModule("AirohaMMI158x");
                        // initialized picks the notification: true sends notifyStopped with the
                        // stage tag, false sends a plain response timeout.
                        if (mmi.initialized) {
                            mmi.logger.d("AirohaMmiMgr158x", "doRetry() return false, stop");
                            mmi.logger.d("AirohaMmiMgr158x", "gLorvevelMmiListenerMgr.onStopped()");
                            ((Mmi158xListenerMgr) mmi.device).notifyStopped(rspStatus);
                        } else {
                            mmi.logger.d("AirohaMmiMgr158x", "gLorvevelMmiListenerMgr.onResponseTimeout()");
                            ((Mmi158xListenerMgr) mmi.device).notifyResponseTimeout();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mmi.logger.e(ex);
        } finally {
            // isHeldByCurrentThread guards the unlock, because unlocking a ReentrantLock this
            // thread doesn't hold throws IllegalMonitorStateException. That covers the path where
            // both tryLock calls failed.
            if (((ReentrantLock) mmi.queueLock).isHeldByCurrentThread()) {
                ((ReentrantLock) mmi.queueLock).unlock();
            }
        }
    }

    /**
     * ANC version of the flow. The locked flag, not the lock itself, records whether unlock is
     * needed. On stop, it notifies through the listener manager when isBusy, and otherwise calls
     * each non-null AncListener directly.
     */
    private void runAncResponseTimeout() {
        AncManager anc = (AncManager) target;
        anc.logger.d("LorvevelAncMgr", "RspTimeoutTask()");
        anc.timeoutMs = 2000;
        boolean locked = false;
        try {
            if (anc.queueLock.tryLock() || anc.queueLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                locked = true;
                anc.responseTimer = null;
                AncStage stage = anc.currentStage;
                if (stage == null) {
                    anc.currentStage = null;
                    anc.connection.releaseModule("LorvevelANC");
                } else {
                    String rspStatus = stage.tag;
                    anc.logger.d("LorvevelAncMgr", rspStatus + ": RspTimeoutTask");
                    // A true result leaves the stage current and the queue as it is.
                    if (!anc.currentStage.retry()) {
                        synchronized (anc) {
                            ConcurrentLinkedQueue queue = anc.stageQueue;
                            if (queue != null) {
                                queue.clear();
                            }
                        }
                        anc.currentStage = null;
                        anc.connection.releaseModule("LorvevelANC");
                        if (anc.isBusy) {
                            anc.logger.d("LorvevelAncMgr", "doRetry() return false, stop");
                            anc.logger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onStopped()");
                            anc.listenerMgr.notifyStopped(rspStatus);
                        } else {
                            anc.logger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onResponseTimeout()");
                            for (AncListener entry : anc.listenerMgr.listeners.values()) {
                                if (entry != null) {
                                    entry.onResponseTimeout();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            anc.logger.e(ex);
        } finally {
            if (locked) {
                anc.queueLock.unlock();
            }
        }
    }

    /**
     * Unlike the lock-based handlers, this one synchronizes on stageQueue, so it blocks until that
     * monitor is free instead of giving up after 5 s.
     */
    private void runMmiManagerTimeout() {
        MmiManager mmi = (MmiManager) target;
        mmi.logger.d("LorvevelMmiMgr", "RspTimeoutTask()");
        mmi.rspTimeout = 2000;
        synchronized (mmi.stageQueue) {
            ((app.mmi2.MmiListenerManager) mmi.listenerRegistry).notifyResponseTimeout();
            mmi.transport.releaseModule("LorvevelMMI");
            mmi.rspTimer = null;
            BaseRequest stage = (BaseRequest) mmi.currentLegacyStage;
            if (stage != null) {
                String rspStatus = stage.tag;
                mmi.logger.d("LorvevelMmiMgr", rspStatus + ": RspTimeoutTask");
                if (((BaseRequest) mmi.currentLegacyStage).retry()) {
                    mmi.logger.d("LorvevelMmiMgr", "doRetry() return true");
                    return;
                }
                // No retry left: stop only if the stage or the manager asks for it
                if (((BaseRequest) mmi.currentLegacyStage).stopOnFail || mmi.stageRunning) {
                    mmi.logger.d("LorvevelMmiMgr", "doRetry() return false, stop");
                    // The mmi monitor is taken while stageQueue's monitor is already held.
                    synchronized (mmi) {
                        ConcurrentLinkedQueue queue = mmi.stageQueue;
                        if (queue != null) {
                            queue.clear();
                        }
                    }
                    mmi.currentLegacyStage = null;
                    ((app.mmi2.MmiListenerManager) mmi.listenerRegistry).notifyStopped(rspStatus);
                }
            }
        }
    }

    /**
     * PEQ version: the retry decision belongs to the current command in peqData rather than to a
     * stage, and a declined retry resets the whole config.
     */
    private void runPeqResponseTimeout() {
        PeqManager peq = (PeqManager) target;
        peq.logger.d("LorvevelPeqMgr", "RspTimeoutTask()");
        boolean locked = false;
        try {
            if (peq.stageLock.tryLock() || peq.stageLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                locked = true;
                peq.rspTimer = null;
                PeqBaseCommand currentCommand = peq.peqData.currentCommand;
                // With no command, the module is released but currentStage is left as it is.
                if (currentCommand == null) {
                    peq.transport.releaseModule("LorvevelPEQ");
                } else if (!currentCommand.doRetry()) {
                    // The tag must be read here, before currentCommand is nulled a few lines down.
                    String rspStatus = peq.peqData.currentCommand.tag;
                    peq.logger.d("LorvevelPeqMgr", rspStatus + ": RspTimeoutTask");
                    peq.currentStage = null;
                    PeqConfig peqDataTmp = peq.peqData;
                    peqDataTmp.currentCommand = null;
                    // The config is reset after its command is cleared and before the module is
                    // released, so it is already empty when listeners get notifyTimeout.
                    peqDataTmp.reset();
                    peq.transport.releaseModule("LorvevelPEQ");
                    peq.listenerManager.notifyTimeout(rspStatus);
                }
            }
        } catch (Exception ex) {
            peq.logger.e(ex);
        } finally {
            if (locked) {
                peq.stageLock.unlock();
            }
        }
    }

    /**
     * Leaves the transport alone; it only marks the machine as timed out and posts an error
     * message to it.
     */
    private void runAncUserTriggerTimeout() {
        AncUserTriggerStateMachine machine = (AncUserTriggerStateMachine) target;
        LorvevelLogger logger = machine.logger;
        StateMachineHandler context = machine.handler;
        // The current state's name is read from the top of the handler's state stack; with no
        // handler, the log shows null.
        logger.d("AncUserTriggerStateMachine", (context == null ? null : context.stateStack[context.stateStackTopIndex].state.getName()) + ": ERROR_TIMEOUT");
        try {
            // Both fields are updated before the message is sent, so they already hold their new
            // values when it is posted.
            machine.timeoutTimer = null;
            machine.timedOut = true;
            final int ErrMsg = 32;
            Message err = new Message();
            err.what = ErrMsg;
            machine.sendMessage(err);
        } catch (Exception ex) {
            machine.logger.e(ex);
        }
    }

    /**
     * LorvevelMmiConnector version: lock, drop the timer reference and retry the current stage.
     * Only if the retry fails does it clear the queue, release the module and tell listeners.
     */
    private void handleMmiTimeout() {
        LorvevelMmiConnector mmi = (LorvevelMmiConnector) target;
        mmi.logger.d("LorvevelMmiMgr", "RspTimeoutTask()");
        mmi.connectionState = 2000;
        try {
            if (((ReentrantLock) mmi.queueLock).tryLock() || ((ReentrantLock) mmi.queueLock).tryLock(5000, TimeUnit.MILLISECONDS)) {
                mmi.rspTimer = null;
                app.mmi.MmiStage stage = (app.mmi.MmiStage) mmi.currentStage;
                if (stage != null) {
                    String rspStatus = stage.name;
                    mmi.logger.d("LorvevelMmiMgr", rspStatus + ": RspTimeoutTask");
                    if (!((app.mmi.MmiStage) mmi.currentStage).retry()) {
                        synchronized (mmi) {
                            ConcurrentLinkedQueue queue = mmi.queue;
                            if (queue != null) {
                                queue.clear();
                            }
                        }
                        app.mmi.MmiStage stageToRemove = (app.mmi.MmiStage) mmi.currentStage;
                        // Read before currentStage is nulled. A stage that needs an
                        // acknowledgement ends with notifyStopped even when initialized is false.
                        boolean canNext = stageToRemove.requiresAck;
                        mmi.currentStage = null;
                        ((DeviceLink) mmi.connector).releaseModule("LorvevelMMI");
                        if (canNext || mmi.initialized) {
                            mmi.logger.d("LorvevelMmiMgr", "doRetry() return false, stop");
                            mmi.logger.d("LorvevelMmiMgr", "gLorvevelMmiListenerMgr.onStopped()");
                            ((MmiListenerManager) mmi.device).notifyStopped(rspStatus);
                        } else {
                            mmi.logger.d("LorvevelMmiMgr", "gLorvevelMmiListenerMgr.onResponseTimeout()");
                            // The response timeout goes straight to each non-null registered
                            // listener rather than through a manager notify method.
                            for (MmiListener entry : ((MmiListenerManager) mmi.device).listeners.values()) {
                                if (entry != null) {
                                    entry.onResponseTimeout();
                                }
                            }
                        }
                    }
                } else {
                    mmi.currentStage = null;
                    ((DeviceLink) mmi.connector).releaseModule("LorvevelMMI");
                }
            }
        } catch (Exception ex) {
            mmi.logger.e(ex);
        } finally {
            if (((ReentrantLock) mmi.queueLock).isHeldByCurrentThread()) {
                ((ReentrantLock) mmi.queueLock).unlock();
            }
        }
    }

    /**
     * 1568 version guarded by stageLock. stageRunning chooses between notifyStopped and calling
     * each listener's onResponseTimeout.
     */
    private void handleMmi1568Timeout() {
        MmiManager mmi = (MmiManager) target;
        mmi.logger.d("AirohaMmiMgr1568", "RspTimeoutTask()");
        mmi.rspTimeout = 2000;
        try {
            if (((ReentrantLock) mmi.stageLock).tryLock() || ((ReentrantLock) mmi.stageLock).tryLock(5000, TimeUnit.MILLISECONDS)) {
                mmi.rspTimer = null;
                MmiStage stage = (MmiStage) mmi.currentStage;
                if (stage == null) {
                    mmi.currentStage = null;
                    mmi.transport.releaseModule("AirohaMMI1568");
                } else {
                    String rspStatus = stage.tag;
                    mmi.logger.d("AirohaMmiMgr1568", rspStatus + ": RspTimeoutTask");
                    if (!((MmiStage) mmi.currentStage).retry()) {
                        synchronized (mmi) {
                            ConcurrentLinkedQueue queue = mmi.stageQueue;
                            if (queue != null) {
                                queue.clear();
                            }
                        }
                        mmi.currentStage = null;
                        mmi.transport.releaseModule("AirohaMMI1568");
                        // A running stage sequence is reported as stopped with the failed stage's
                        // tag; otherwise only a response timeout is reported.
                        if (mmi.stageRunning) {
                            mmi.logger.d("AirohaMmiMgr1568", "doRetry() return false, stop");
                            mmi.logger.d("AirohaMmiMgr1568", "gLorvevelMmiListenerMgr.onStopped()");
                            ((ListenerRegistry) mmi.listenerRegistry).notifyStopped(rspStatus);
                        } else {
                            mmi.logger.d("AirohaMmiMgr1568", "gLorvevelMmiListenerMgr.onResponseTimeout()");
                            for (listener.MmiListener entry : ((ListenerRegistry) mmi.listenerRegistry).listeners.values()) {
                                if (entry != null) {
                                    entry.onResponseTimeout();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mmi.logger.e(ex);
        } finally {
            if (((ReentrantLock) mmi.stageLock).isHeldByCurrentThread()) {
                ((ReentrantLock) mmi.stageLock).unlock();
            }
        }
    }
}
