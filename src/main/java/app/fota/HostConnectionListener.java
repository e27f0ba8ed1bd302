/*
 * Routes the host link's lifecycle callbacks to one of several managers. The integer kind, fixed
 * at construction, picks the branch and the type that target is cast to. On connect, most branches
 * switch the link to H4 transport and start its scheduler. On disconnect, they stop response
 * timers, empty stage queues, and then either reopen the link or report an abnormal disconnect. On
 * initialization, they clear queues or resume work that was left pending at disconnect. Flags left
 * set while disconnecting are read again when the link initializes. Several branches also read or
 * write static state shared across instances, such as FotaConfig.useFlags,
 * LorvevelFotaManager.isQueueStarted, and the DeviceFlowManager singleton and its lock.
 */
package app.fota;

import android.bluetooth.BluetoothAdapter;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.anc.AncManager;
import app.lorvevel.control.Ab1568FotaControl;
import app.lorvevel.control.DeviceCommand;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FlowRequest;
import app.lorvevel.control.FotaListener;
import app.lorvevel.control.FotaLockListener;
import app.lorvevel.control.ReadStepListener;
import app.lorvevel.control.RelayFotaControl;
import app.device.ConnectionFactory;
import config.FotaConfig;
import role.FotaRole;
import base.FotaCommand;
import constants.CommandAction;
import constants.ErrorCode;
import lorvevel.fota.FotaListenerRegistry;
import lorvevel.fota.LorvevelFotaManager;
import state.DualAction;
import state.SingleAction;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.mmi2.MmiManager;
import app.peq.manager.PeqManager;
import app.protocol.Command;
import app.fota.race.RaceFotaManager;
import app.gartevik.DeviceLink;
import app.gartevik.HostStateListener;
import transport.TransportMode;

/**
 * Host state callbacks shared by several managers; {@code kind} selects which manager {@code target} is.
 */
public final class HostConnectionListener implements HostStateListener {
    /**
     * Selects the type of target. 0 is FotaManager, 1 FotaManager2, 2 and 6 LorvevelMmiConnector, 3
     * AncManager, 4 and 5 MmiManager, 7 PeqManager, 8 RaceFotaManager and 9 LorvevelMmiConnector. 10 and
     * any other value are LorvevelFotaManager, except in onHostWaitingConnectable.
     */
    public final int kind;
    /**
     * The manager the callbacks act on. Each branch casts it to the type its kind selects (kind 0
     * to LorvevelDeviceSession, for example). A mismatched pair therefore throws
     * ClassCastException at the first callback that reaches a cast. Branches that only return
     * never touch it.
     */
    public final Object target;

    /**
     * Stores both values as given, with no check. A kind outside 0 to 9 takes the
     * LorvevelFotaManager branch in every callback except onHostWaitingConnectable, where it does
     * nothing.
     */
    public HostConnectionListener(int kind, Object control) {
        this.kind = kind;
        this.target = control;
    }

    /**
     * Kinds 0, 1, 4, 8 and the default branch set the target's link to H4 transport and only then
     * start its scheduler. Kinds 2, 3, 5, 6 and 7 ignore the event. Kind 9 instead resets the
     * shared flow manager and restarts the target device's link. No branch reads the status
     * argument.
     */
    @Override
    public final void onHostConnected(int status) {
        switch (kind) {
            case 0: {
                LorvevelDeviceSession fotaMgr = (LorvevelDeviceSession) target;
                FotaRole currentRole = LorvevelDeviceSession.currentRole;
                fotaMgr.logger.d("AirohaFotaMgr1568", "function = onHostConnected()");
                fotaMgr.device.setTransportMode(TransportMode.H4);
                fotaMgr.device.startScheduler();
                return;
            }
            case 1: {
                FotaManager2 fotaMgr2 = (FotaManager2) target;
                FotaRole currentDevice = FotaManager2.currentRole;
                fotaMgr2.logger.d("AirohaFotaMgr1568Relay", "function = onHostConnected()");
                fotaMgr2.deviceConnection.setTransportMode(TransportMode.H4);
                fotaMgr2.deviceConnection.startScheduler();
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                MmiManager mmiManager = (MmiManager) target;
                mmiManager.logger.d("LorvevelMmiMgr", "onHostConnected");
                mmiManager.transport.setTransportMode(TransportMode.H4);
                mmiManager.transport.startScheduler();
                return;
            }
            case 5: {
                return;
            }
            case 6: {
                return;
            }
            case 7: {
                return;
            }
            case 8: {
                RaceFotaManager raceFotaManager = (RaceFotaManager) target;
                raceFotaManager.hostLink.setTransportMode(TransportMode.H4);
                raceFotaManager.hostLink.startScheduler();
                return;
            }
            case 9: {
                // Reset the managers and the flow queue, then restart the link of the target device.
                DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
                ReentrantLock mgrLock = DeviceFlowManager.lock;
                LorvevelLogger mgrLogger = flowManager.mLogger;
                mgrLogger.d("LorvevelSDK", "function = initMgr-begin");
                try {
                    // tryLock() takes a free lock at once; otherwise the timed call waits up to
                    // 3000 ms. If both fail, the reset is skipped with no error. An
                    // InterruptedException from the wait is caught and logged like any other
                    // exception.
                    if (mgrLock.tryLock() || mgrLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // release() runs while the control fields still hold their old values;
                        // they are nulled only afterwards.
                        flowManager.release();
                        flowManager.mAb155xDeviceControl = null;
                        flowManager.mAb1562DeviceControl = null;
                        flowManager.mLorvevelPEQControl = null;
                        flowManager.mAb1568DeviceControl = null;
                        flowManager.mAb158xDeviceControl = null;
                        flowManager.mLorvevelCommonControl = null;
                        flowManager.chipType = ChipType.UNKNOWN;
                        flowManager.mHasInit = false;
                    }
                } catch (Exception e) {
                    mgrLogger.e(e);
                } finally {
                    // The lock may not have been acquired, and unlocking a ReentrantLock the
                    // thread does not hold throws IllegalMonitorStateException. So unlock runs
                    // only when the lock is held.
                    if (mgrLock.isHeldByCurrentThread()) {
                        mgrLock.unlock();
                    }
                }
                mgrLogger.d("LorvevelSDK", "function = initMgr-end");

                // The same static lock is taken a second time for the queue. The manager reset and
                // the queue clear are therefore two separate critical sections, and another thread
                // can take the lock between them.
                DeviceFlowManager queueManager = DeviceFlowManager.INSTANCE;
                ReentrantLock queueLock = DeviceFlowManager.lock;
                LorvevelLogger queueLogger = queueManager.mLogger;
                queueLogger.d("LorvevelSDK", "function = initFlowQueue-begin");
                try {
                    if (queueLock.tryLock() || queueLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // mFlowQueue and runningFlow are static, so this drops queued and running
                        // flows for every user of DeviceFlowManager.
                        DeviceFlowManager.mFlowQueue.clear();
                        DeviceFlowManager.runningFlow = null;
                    }
                } catch (Exception e) {
                    queueLogger.e(e);
                } finally {
                    if (queueLock.isHeldByCurrentThread()) {
                        queueLock.unlock();
                    }
                }
                queueLogger.d("LorvevelSDK", "function = initFlowQueue-end");

                // Target is cast to LorvevelMmiConnector only after both resets, so a wrong target type
                // still leaves the flow manager reset.
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;
                ConnectionFactory connFactory = (ConnectionFactory) connector.connector;
                String targetAddr = ((LorvevelDevice) connector.device).getTargetAddr();
                // checkBluetoothAddress accepts only the upper-case colon form. For example,
                // "00:11:22:AA:BB:CC" passes, while "00:11:22:aa:bb:cc" fails and is only logged.
                boolean validAddress = BluetoothAdapter.checkBluetoothAddress(targetAddr);
                LorvevelLogger factoryLogger = connFactory.logger;
                if (!validAddress) {
                    factoryLogger.e("LorvevelLinker", "error = not a valid Bluetooth address: " + targetAddr);
                } else {
                    HashMap links = (HashMap) connFactory.linkMap;
                    // Only a link already stored in linkMap under that exact address string is
                    // restarted. An unknown address is logged, and the callback still returns
                    // normally.
                    if (!links.containsKey(targetAddr)) {
                        factoryLogger.e("LorvevelLinker", "error = not a connected device: " + targetAddr);
                    } else {
                        ((DeviceLink) links.get(targetAddr)).startScheduler();
                    }
                }
                return;
            }
            case 10:
            default: {
                LorvevelFotaManager fotaMgr = (LorvevelFotaManager) target;
                fotaMgr.logger.d("Airoha1562FotaMgr", "onHostConnected");
                fotaMgr.transport.setTransportMode(TransportMode.H4);
                fotaMgr.transport.startScheduler();
                return;

            }

        }
    }

    /**
     * Each kind tears down its own timers and queues. Whether it then reopens the link or reports
     * ABNORMALLY_DISCONNECTED depends on flags describing what was in progress. The flags left set
     * here are the ones onHostInitialized reads when the link comes back. Only kind 9 reads the
     * status argument.
     */
    @Override
    public final void onHostDisconnected(int status) {
        switch (kind) {
            case 0: {
                LorvevelDeviceSession fotaMgr = (LorvevelDeviceSession) target;
                LorvevelLogger logger = fotaMgr.logger;
                String TAG = "AirohaFotaMgr1568";
                FotaRole currentRole = LorvevelDeviceSession.currentRole;

                logger.d(TAG, "function = onHostDisconnected()");

                fotaMgr.stopPingTimer();
                fotaMgr.stopRetryTimers();
                // Timers are stopped and reset() is called before the stage queue is emptied. The
                // queue is null-checked, and currentStage is cleared only when the queue exists.
                fotaMgr.reset();

                if (fotaMgr.stageQueue != null) {
                    fotaMgr.logger.d(TAG, "state = clear mStagesQueue");
                    fotaMgr.stageQueue.clear();
                    fotaMgr.currentStage = null;
                }

                fotaMgr.logger.d(TAG, "variable = mIsDoingRoleSwitch: " + fotaMgr.waitingForPartner);
                fotaMgr.logger.d(TAG, "variable = mIsDoingCommit: " + fotaMgr.doingCommit);

                // An active commit takes precedence over a partner wait, which takes precedence
                // over a running stage. Example: doingCommit false, waitingForPartner false and
                // stageRunning true gives stageRunning false, useFlags false and
                // notifyError(ABNORMALLY_DISCONNECTED), ordinal 8. With all three false, nothing
                // is reported.
                if (fotaMgr.doingCommit) {
                    for (FotaListener listener : fotaMgr.listeners) {
                        if (listener != null) {
                            listener.onCommitDisconnected();
                        }
                    }

                    // During a commit, the link is reopened only if a state query is pending.
                    // Otherwise the stage is marked not running and no error is raised; listeners
                    // have already received onCommitDisconnected.
                    if (fotaMgr.stateQueryPending) {
                        fotaMgr.device.reopen();
                    } else {
                        fotaMgr.stageRunning = false;
                    }
                } else {
                    if (fotaMgr.waitingForPartner) {
                        fotaMgr.logger.d(TAG, "function = notifyRHO");

                        for (FotaListener listener : fotaMgr.listeners) {
                            if (listener != null) {
                                // Listener kind 0 targets an Ab1568FotaControl, and every other
                                // kind targets a RelayFotaControl. Both branches only log the
                                // notification.
                                switch (listener.kind) {
                                    case 0: {
                                        Ab1568FotaControl control = (Ab1568FotaControl) listener.target;
                                        control.logger.d("AB1568FotaControl", "function = onRhoNotification");
                                        break;
                                    }
                                    default: {
                                        RelayFotaControl control = (RelayFotaControl) listener.target;
                                        control.logger.d("AB1568RelayFotaControl", "function = onRhoNotification");
                                    }
                                }
                            }
                        }

                        // The link is reopened only after every listener has been notified.
                        // waitingForPartner stays set, so onHostInitialized calls notifyCompleted
                        // once the link is back.
                        fotaMgr.device.reopen();
                    } else {
                        if (fotaMgr.stageRunning) {
                            fotaMgr.stageRunning = false;
                            // FotaConfig.useFlags is static, so clearing it affects every manager
                            // that reads it, not just this one.
                            FotaConfig.useFlags = false;
                            fotaMgr.notifyError(FotaResultCode.ABNORMALLY_DISCONNECTED);
                        }
                    }
                }

                return;
            }
            // Same teardown as kind 0 but without the partner-wait branch, which is why the
            // role-switch flag is logged as a constant false. Here stateInvalid decides whether a
            // commit reopens the link.
            case 1: {
                FotaManager2 fotaMgr2 = (FotaManager2) target;
                LorvevelLogger logger2 = fotaMgr2.logger;
                String TAG2 = "AirohaFotaMgr1568Relay";
                FotaRole currentDevice = FotaManager2.currentRole;

                logger2.d(TAG2, "function = onHostDisconnected()");

                fotaMgr2.stopPingTimerTask();
                fotaMgr2.cancelRespTimers();

                fotaMgr2.reset();

                if (fotaMgr2.stageQueue != null) {
                    fotaMgr2.logger.d(TAG2, "state = clear mStagesQueue");
                    fotaMgr2.stageQueue.clear();
                    fotaMgr2.currentStage = null;
                }

                fotaMgr2.logger.d(TAG2, "variable = mIsDoingRoleSwitch: false");
                fotaMgr2.logger.d(TAG2, "variable = mIsDoingCommit: " + fotaMgr2.isDoingCommit);

                if (fotaMgr2.isDoingCommit) {
                    for (FotaListener listener : fotaMgr2.listeners) {
                        if (listener != null) {
                            listener.onCommitDisconnected();
                        }
                    }

                    if (fotaMgr2.stateInvalid) {
                        fotaMgr2.deviceConnection.reopen();
                    } else {
                        fotaMgr2.running = false;
                    }
                } else {
                    if (fotaMgr2.running) {
                        fotaMgr2.running = false;
                        FotaConfig.useFlags = false;
                        fotaMgr2.notifyError(FotaResultCode.ABNORMALLY_DISCONNECTED);
                    }
                }
                break;
            }
            // The response timer is always stopped, but the link is reopened only when its
            // reopenFlag is set. The stage queue is left for onHostInitialized to clear under
            // queueLock.
            case 2: {
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;
                connector.logger.d("LorvevelMmiMgr", "onHostDisconnected reopen flag: " + ((DeviceLink) connector.connector).reopenFlag);

                connector.stopRspTimer();

                DeviceLink link = (DeviceLink) connector.connector;
                if (link.reopenFlag) {
                    link.reopen();
                }
                return;
            }
            // Works like kind 2, but through AncManager's own connection. The queue is cleared
            // later, under queueLock, in onHostInitialized.
            case 3: {
                AncManager ancMgr = (AncManager) target;
                ancMgr.logger.d("LorvevelAncMgr", "onHostDisconnected reopen flag: " + ancMgr.connection.reopenFlag);

                ancMgr.stopRspTimer();

                if (ancMgr.connection.reopenFlag) {
                    ancMgr.connection.reopen();
                }
                break;
            }
            case 4: {
                MmiManager mmiManager = (MmiManager) target;
                mmiManager.logger.d("LorvevelMmiMgr", "onHostDisconnected reopen flag: " + mmiManager.transport.reopenFlag);

                // The timer stop and the queue clear share one try block, so a failure in either
                // is logged and the reopen check below still runs. The clear synchronizes on the
                // queue object itself rather than on a ReentrantLock.
                try {
                    mmiManager.stopRspTimer();
                    synchronized (mmiManager.stageQueue) {
                        mmiManager.stageQueue.clear();
                        mmiManager.currentLegacyStage = null;
                    }
                } catch (Exception e) {
                    mmiManager.logger.e(e);
                }

                if (mmiManager.transport.reopenFlag) {
                    mmiManager.transport.reopen();
                }
                break;
            }
            // Unlike kind 4, the queue is not cleared here; kind 5 clears it in onHostInitialized
            // while holding stageLock.
            case 5: {
                MmiManager mmiManager = (MmiManager) target;
                mmiManager.logger.d("AirohaMmiMgr1568", "onHostDisconnected reopen flag: " + mmiManager.transport.reopenFlag);

                mmiManager.stopRspTimer();

                if (mmiManager.transport.reopenFlag) {
                    mmiManager.transport.reopen();
                }
                return;
            }
            // Same as kind 2 apart from the log tag.
            case 6: {
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;
                connector.logger.d("AirohaMmiMgr158x", "onHostDisconnected reopen flag: " + ((DeviceLink) connector.connector).reopenFlag);

                connector.stopRspTimer();

                DeviceLink link = (DeviceLink) connector.connector;
                if (link.reopenFlag) {
                    link.reopen();
                }
                break;
            }
            // Has no timer to stop; it only reopens the link when reopenFlag is set.
            case 7: {
                PeqManager peqMgr = (PeqManager) target;
                peqMgr.logger.d("LorvevelPeqMgr", "onHostDisconnected reopen flag: " + peqMgr.transport.reopenFlag);

                if (peqMgr.transport.reopenFlag) {
                    peqMgr.transport.reopen();
                }
                return;
            }
            case 8: {
                RaceFotaManager fotaMgr = (RaceFotaManager) target;

                fotaMgr.logger.d("LorvevelRaceFotaMgr", "onHostDisconnected");

                fotaMgr.cancelTimer();
                fotaMgr.stopRspTimer();
                fotaMgr.stopPollStageQueue();
                // Command.useFlags is static, so this clears it for every reader, not only this
                // manager.
                Command.useFlags = false;

                if (fotaMgr.stageQueue != null) {
                    fotaMgr.logger.d("LorvevelRaceFotaMgr", "clear mStagesQueue");
                    fotaMgr.stageQueue.clear();
                    fotaMgr.currentStage = null;
                }

                // A pending cancel or a partner wait keeps the flow alive and reopens the link, so
                // onHostInitialized can resume the update. Otherwise the flow ends and listeners
                // get ABNORMALLY_DISCONNECTED with CommandAction.None.
                if (!fotaMgr.cancelPending && !fotaMgr.waitingForPartner) {
                    fotaMgr.flowActive = false;

                    FotaListenerRegistry notifier = fotaMgr.callbacks;
                    notifier.notifyError(CommandAction.None, ErrorCode.ABNORMALLY_DISCONNECTED);
                } else {
                    fotaMgr.hostLink.reopen();
                }

                return;
            }
            case 9: {
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;
                // Reports status 1022 with the raw status argument before choosing between
                // reopening and releasing.
                connector.notifyConnectionStatus(1022, status);

                // An initialized connector reopens the link found for its target address.
                // Otherwise, the whole DeviceFlowManager singleton is released.
                if (connector.initialized) {
                    ConnectionFactory connFactory = (ConnectionFactory) connector.connector;
                    DeviceLink deviceLink = connFactory.getDeviceLink(((LorvevelDevice) connector.device).getTargetAddr());
                    deviceLink.reopen();
                } else {
                    DeviceFlowManager.INSTANCE.release();
                }
                return;
            }
            case 10:
            default: {
                LorvevelFotaManager fotaMgr = (LorvevelFotaManager) target;

                fotaMgr.logger.d("Airoha1562FotaMgr", "onHostDisconnected");
                fotaMgr.stopDelayedCmdTimer();
                fotaMgr.stopRspRelatedTimer();

                // FotaCommand.isDoingCommit and isQueueStarted are static, so they are shared by
                // all LorvevelFotaManager instances.
                if (FotaCommand.isDoingCommit) {
                    FotaListenerRegistry exListenerMgr = fotaMgr.eventRegistry;
                    exListenerMgr.logger.d("LorvevelFotaExListenerMgr", "notifyCompleted");
                    // listeners is a map whose values are cast to FotaLockListener. Each non-null
                    // listener only logs onCompleted; no completion event is delivered.
                    for (FotaLockListener listener : (Collection<FotaLockListener>) exListenerMgr.listeners.values()) {
                        if (listener != null) {
                            listener.control.logger.d("AB1562FotaControl", "function = onCompleted");
                        }
                    }
                    // After a commit, only a completed manager reopens the link. An incomplete one
                    // resets both actions to UNKNOWN and clears the static isQueueStarted instead.
                    if (!fotaMgr.hasCompleted) {
                        fotaMgr.singleAction = SingleAction.UNKNOWN;
                        fotaMgr.dualAction = DualAction.UNKNOWN;
                    }

                    if (fotaMgr.hasCompleted) {
                        fotaMgr.transport.reopen();
                    } else {
                        LorvevelFotaManager.isQueueStarted = false;
                    }
                } else if (LorvevelFotaManager.isQueueStarted) {
                    // Without a commit, only a started queue produces an error. The flag is
                    // cleared before reporting, so a second disconnect reports nothing. If neither
                    // flag is set, only the timers are stopped.
                    LorvevelFotaManager.isQueueStarted = false;

                    fotaMgr.logger.d("Airoha1562FotaMgr", "notifyAppListenerUnexptedDisconencted");

                    FotaListenerRegistry exCallbacks = fotaMgr.callbacks;
                    exCallbacks.notifyError(CommandAction.None, ErrorCode.ABNORMALLY_DISCONNECTED);
                }
            }

        }
    }

    /**
     * Only kind 9 reacts, reporting status 1001 with 0. Every other kind does nothing, including
     * values outside 0 to 10, which have no case here.
     */
    @Override
    public final void onHostWaitingConnectable() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return;
            }
            case 9: {
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;
                connector.notifyConnectionStatus(1001, 0);
                return;
            }
            case 10: {
                return;
            }
        }
    }

    /**
     * Kinds 0 and 1 only mark their stage as not running and log the code; kinds 2 to 7 ignore it.
     * Kind 8 ends the flow and the default branch (kind 10 included) clears isQueueStarted; both
     * report CONNECTION_ERROR. Kind 9 may queue a retry flow instead of reporting.
     */
    @Override
    public final void onHostError(int errorCode) {
        switch (kind) {
            case 0: {
                LorvevelDeviceSession fotaMgr = (LorvevelDeviceSession) target;
                FotaRole currentRole = LorvevelDeviceSession.currentRole;
                fotaMgr.logger.d("AirohaFotaMgr1568", "function = onHostError(" + errorCode + ")");

                // With stageRunning cleared, a later disconnect reports no error and
                // onHostInitialized does not resume on this flag.
                fotaMgr.stageRunning = false;
                fotaMgr.logError("Connection Error: " + errorCode);
                break;
            }
            case 1: {
                FotaManager2 fotaMgr2 = (FotaManager2) target;
                FotaRole currentDevice = FotaManager2.currentRole;
                fotaMgr2.logger.d("AirohaFotaMgr1568Relay", "function = onHostError(" + errorCode + ")");

                fotaMgr2.running = false;
                fotaMgr2.logError("Connection Error: " + errorCode);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;

            case 8: {
                RaceFotaManager fotaMgr = (RaceFotaManager) target;

                fotaMgr.logger.d("LorvevelRaceFotaMgr", "onHostError: " + errorCode);

                // Clearing flowActive means a later onHostInitialized will not resume on this flag
                // alone.
                fotaMgr.flowActive = false;

                FotaListenerRegistry notifier = fotaMgr.callbacks;
                notifier.notifyError(CommandAction.None, ErrorCode.CONNECTION_ERROR);
                break;
            }
            case 9: {
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;

                connector.logger.e("LorvevelConnector", "function = onHostError: " + errorCode);

                // All three conditions must hold: BLE is the preferred protocol, the device type
                // is EARBUDS, and the error is 3031. Then, unless connectionState is 1001 (logged
                // as WAITING_CONNECTABLE), a GET_DEVICE_ROLE flow is queued with queueLock as its
                // step listener. Either way, the method returns without reporting 1031. Example:
                // the same device failing with 3030 reports 1031 with 0.
                if (((LorvevelDevice) connector.device).getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                        && DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS
                        && errorCode == 3031) {
                    if (connector.connectionState != 1001) {
                        DeviceFlowManager.INSTANCE.getCommonControl();
                        FlowRequest request = new FlowRequest(
                                DeviceCommand.GET_DEVICE_ROLE,
                                LorvevelMessageID.DEVICE_ROLE,
                                (ReadStepListener) connector.queueLock
                        );
                        DeviceFlowManager.INSTANCE.addFlow(request);
                    } else {
                        connector.logger.d("LorvevelConnector", "variable = mCurrentStatus is WAITING_CONNECTABLE");
                    }
                    return;
                }

                connector.notifyConnectionStatus(1031, 0);
                break;
            }
            default: {
                LorvevelFotaManager fotaMgr = (LorvevelFotaManager) target;

                fotaMgr.logger.d("Airoha1562FotaMgr", "onHostError: " + errorCode);

                // isQueueStarted is static, so later disconnect and initialize callbacks of any
                // LorvevelFotaManager see no started queue.
                LorvevelFotaManager.isQueueStarted = false;

                FotaListenerRegistry exCallbacks = fotaMgr.callbacks;
                exCallbacks.notifyError(CommandAction.None, ErrorCode.CONNECTION_ERROR);
                return;
            }
        }
    }

    /**
     * Acts on flags left by onHostDisconnected. Pending cancels or stops are sent first, then
     * interrupted work is resumed, and managers with message queues clear them.
     */
    @Override
    public final void onHostInitialized() {
        switch (kind) {
            case 0: {
                LorvevelDeviceSession fotaMgr = (LorvevelDeviceSession) target;
                fotaMgr.logger.d("AirohaFotaMgr1568", "function = onHostInitialized()");

                // A pending cancel takes priority. The cancel command is sent and cancelPending,
                // waitingForPartner and stageRunning are all cleared, so no resume follows.
                if (fotaMgr.cancelPending) {
                    fotaMgr.startSendCancelCommand();

                    fotaMgr.cancelPending = false;
                    fotaMgr.waitingForPartner = false;
                    fotaMgr.stageRunning = false;
                    return;
                } else {
                    // && binds tighter than ||, so this reads (stateQueryPending && doingCommit)
                    // || waitingForPartner || stageRunning. Example: stateQueryPending true, with
                    // doingCommit false and the other two false, runs nothing.
                    if (fotaMgr.stateQueryPending && fotaMgr.doingCommit
                            || fotaMgr.waitingForPartner
                            || fotaMgr.stageRunning) {
                        if (fotaMgr.waitingForPartner) {
                            fotaMgr.notifyCompleted();
                        }

                        LorvevelDeviceSession.runInBackground(fotaMgr);
                    }
                    // Cleared on every non-cancel path, whether or not the background run started.
                    fotaMgr.waitingForPartner = false;
                }

                return;
            }
            case 1: {
                FotaManager2 fotaMgr2 = (FotaManager2) target;
                fotaMgr2.logger.d("AirohaFotaMgr1568Relay", "function = onHostInitialized()");

                // When paused, stage polling restarts and both flags are cleared. Otherwise the
                // same precedence as kind 0 applies, and the relay start runs on a new thread with
                // argument 0, off the callback thread.
                if (fotaMgr2.paused) {
                    fotaMgr2.startPollStageQueue();
                    fotaMgr2.paused = false;
                    fotaMgr2.running = false;
                } else {
                    if (fotaMgr2.stateInvalid && fotaMgr2.isDoingCommit || fotaMgr2.running) {
                        Thread thread = new Thread(new RelayStartTask(fotaMgr2, 0));
                        thread.start();
                    }
                }
                return;
            }
            case 2: {
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;
                ((DeviceLink) connector.connector).setTransportMode(TransportMode.H4);

                ReentrantLock queueLock = (ReentrantLock) connector.queueLock;
                try {
                    // Waits up to 5000 ms here, longer than the 3000 ms used for the flow manager.
                    // If the lock is not obtained, the queue keeps its stages.
                    if (queueLock.tryLock() || queueLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        connector.queue.clear();
                        connector.currentStage = null;
                    }
                } catch (Exception e) {
                    connector.logger.e(e);
                } finally {
                    if (queueLock.isHeldByCurrentThread()) {
                        queueLock.unlock();
                    }
                }
                return;
            }
            case 3: {
                AncManager ancMgr = (AncManager) target;
                ancMgr.connection.setTransportMode(TransportMode.H4);

                try {
                    if (ancMgr.queueLock.tryLock() || ancMgr.queueLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        ancMgr.stageQueue.clear();
                        ancMgr.currentStage = null;
                    }
                } catch (Exception e) {
                    ancMgr.logger.e(e);
                } finally {
                    if (ancMgr.queueLock.isHeldByCurrentThread()) {
                        ancMgr.queueLock.unlock();
                    }
                }
                return;
            }
            case 4: {
                MmiManager mmiManager = (MmiManager) target;
                // No lock is taken. If setting the mode throws, the clear is skipped and the
                // exception is only logged.
                try {
                    mmiManager.transport.setTransportMode(TransportMode.H4);

                    mmiManager.stageQueue.clear();
                    mmiManager.currentLegacyStage = null;
                } catch (Exception e) {
                    mmiManager.logger.e(e);
                }
                break;
            }
            case 5: {
                MmiManager mmiManager = (MmiManager) target;
                mmiManager.transport.setTransportMode(TransportMode.H4);

                ReentrantLock stageLock = (ReentrantLock) mmiManager.stageLock;
                try {
                    // Completes the clearing that the kind 5 disconnect branch leaves undone.
                    if (stageLock.tryLock() || stageLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        mmiManager.stageQueue.clear();
                        mmiManager.currentStage = null;
                    }
                } catch (Exception e) {
                    mmiManager.logger.e(e);
                } finally {
                    if (stageLock.isHeldByCurrentThread()) {
                        stageLock.unlock();
                    }
                }
                return;
            }
            case 6: {
                LorvevelMmiConnector connector = (LorvevelMmiConnector) target;
                ((DeviceLink) connector.connector).setTransportMode(TransportMode.H4);

                ReentrantLock queueLock = (ReentrantLock) connector.queueLock;
                try {
                    if (queueLock.tryLock() || queueLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        connector.queue.clear();
                        connector.currentStage = null;
                    }
                } catch (Exception e) {
                    connector.logger.e(e);
                } finally {
                    if (queueLock.isHeldByCurrentThread()) {
                        queueLock.unlock();
                    }
                }
                return;
            }
            case 7: {
                PeqManager peqMgr = (PeqManager) target;
                peqMgr.transport.setTransportMode(TransportMode.H4);
                return;
            }
            case 8: {
                RaceFotaManager fotaMgr = (RaceFotaManager) target;

                // stageQueue may be null, and every later use of it is null-checked too.
                if (fotaMgr.stageQueue != null) {
                    fotaMgr.stageQueue.clear();
                }

                // A pending stop is sent first and clears stopPending, cancelPending and
                // queryInProgress. Neither the queue poll nor resumeFota runs on this connect.
                if (fotaMgr.stopPending) {
                    fotaMgr.startSendStopCommand();

                    fotaMgr.stopPending = false;
                    fotaMgr.cancelPending = false;
                    fotaMgr.queryInProgress = false;
                } else {
                    if (fotaMgr.stageQueue != null && !fotaMgr.stageQueue.isEmpty()) {
                        fotaMgr.logger.d("LorvevelRaceFotaMgr", "mStagesQueue is not empty");

                        // Remaining stages are polled after a 2000 ms delay instead of being
                        // resumed.
                        fotaMgr.pollStageQueueDelayed(2000);
                    } else {
                        if (fotaMgr.cancelPending || fotaMgr.waitingForPartner || fotaMgr.flowActive) {
                            // A pending cancel sets queryInProgress before resumeFota runs, and
                            // cancelPending is cleared afterwards. A partner wait or an active
                            // flow alone resumes without it, and waitingForPartner is not cleared
                            // here.
                            if (fotaMgr.cancelPending) {
                                fotaMgr.queryInProgress = true;
                            }

                            fotaMgr.resumeFota();

                            fotaMgr.cancelPending = false;
                        }
                    }
                }
                return;
            }
            case 9: {
                // Query the chip name once the host is ready.
                DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
                flowManager.getCommonControl();
                // The connector's currentStage is passed as the ReadStepListener, whereas the kind
                // 9 error branch passes queueLock.
                ReadStepListener stepListener = (ReadStepListener) ((LorvevelMmiConnector) target).currentStage;
                flowManager.addFlow(new FlowRequest(
                        DeviceCommand.GET_CHIP_NAME,
                        LorvevelMessageID.GET_CHIP_SETTING,
                        stepListener
                ));
                return;
            }
            case 10:
            default: {
                LorvevelFotaManager fotaMgr = (LorvevelFotaManager) target;
                fotaMgr.logger.d("Airoha1562FotaMgr", "onHostInitialized");

                // Queued commands take priority and are polled after 2000 ms. Otherwise, a commit
                // or a started queue triggers a dual or single info query chosen by isDual. With
                // neither, only the log line is written.
                if (fotaMgr.commandQueue != null && !fotaMgr.commandQueue.isEmpty()) {
                    fotaMgr.logger.d("Airoha1562FotaMgr", "mStagesQueue is not empty");
                    fotaMgr.pollStageQueueDelayed(2000);
                } else if (FotaCommand.isDoingCommit || LorvevelFotaManager.isQueueStarted) {
                    fotaMgr.logger.d("Airoha1562FotaMgr", "queryAfterConnected()");

                    if (fotaMgr.isDual) {
                        fotaMgr.queryDualFotaInfo();
                    } else {
                        fotaMgr.querySingleFotaInfo();
                    }
                }
            }

        }
    }


}
