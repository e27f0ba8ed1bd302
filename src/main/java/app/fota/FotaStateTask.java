/*
 * Turns a FOTA state code into the next step for one of three session kinds, or reports a load
 * result to a list of init callbacks. A task holds a target, a code and a type, and run() switches
 * on the type and casts the target to match. For types 0 and 1, a code other than 529 does one of
 * two things. It either finishes a pending commit and notifies listeners, or it opens the image
 * file, fills the static BaseFotaStage parameters and queues a fixed chain of stages before
 * polling starts. Code 529 starts a ping timer and reports the final state. Type 2 only raises
 * state events, and the list form calls onInitialized on each callback when the code is 1.
 */
package app.fota;

import app.lorvevel.control.FotaListener;
import com.lorvevel.liblogger.LorvevelLogger;
import common.InitCallback;
import logging.LogHelper;
import stage.BaseFotaStage;
import fota.core.ModeStage;
import fota.base.SimpleStage;
import stage.SkipType;
import image.FotaImage;
import role.FotaRole;
import fota.stage.ComparePartitionStage;
import fota.stage.CompareStage;
import fota.stage.EraseStage;
import fota.stage.ReadStage;
import fota.stage.RelayCommand;
import fota.stage.WriteStateStage;
import flow.FlowState;
import events.FotaEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runs one FOTA state update. The type decides how target is cast. Type 0 means an
 * LorvevelDeviceSession, 1 a FotaManager2 and 2 a FotaManager. Any other type, such as the 3
 * set by the list constructor, means a list of InitCallback.
 */
public final class FotaStateTask implements Runnable {
    /**
     * Selects the branch in run() and so the class that target is cast to; the first constructor
     * takes it from the caller, while the list constructor always sets 3.
     */
    public final int type;
    /**
     * Either the session passed as callback or an ArrayList copy of the init callbacks; its
     * runtime class must fit the type, or the cast in run() throws ClassCastException.
     */
    public final Object target;
    /**
     * For the session branches a state code, where 529 picks the final-state path and 257 leads to
     * onCommitSuccess; for the list form the load state, where only 1 counts as initialized.
     */
    public final int code;

    /**
     * The callback is stored as given and is not checked against the type until run() casts it.
     */
    public FotaStateTask(FotaDevice callback, int code, int type) {
        this.type = type;
        this.target = callback;
        this.code = code;
    }

    /**
     * The list is copied, so later changes to the caller's list do not change which callbacks run;
     * a null list throws NullPointerException with the given message.
     */
    public FotaStateTask(List callbacks, int loadState, Throwable throwable) {
        this.type = 3;
        Objects.requireNonNull(callbacks, "initCallbacks cannot be null");
        this.target = new ArrayList<>(callbacks);
        this.code = loadState;
    }

    @Override
    public final void run() {
        // Index used only by the two loops of the default branch.
        int i = 0;
        switch (this.type) {
            case 0:
                // Any code but 529 goes through the commit and start logic; 529 jumps to the
                // final-state branch at the end of this case.
                if (this.code != 529) {
                    LorvevelLogger logger = ((LorvevelDeviceSession) this.target).logger;
                    FotaRole role = LorvevelDeviceSession.currentRole;
                    logger.d("AirohaFotaMgr1568", "state = mActingSingleAction: " + ((LorvevelDeviceSession) this.target).partnerAction);
                    LorvevelLogger commitLogger = ((LorvevelDeviceSession) this.target).logger;
                    LogHelper.appendAndLog(new StringBuilder("state = mIsDoingCommit: "), ((LorvevelDeviceSession) this.target).doingCommit, commitLogger, "AirohaFotaMgr1568");
                    FlowState startFota = FlowState.StartFota;
                    LorvevelDeviceSession session = (LorvevelDeviceSession) this.target;
                    // If a FOTA start is already marked, the task ends here without touching the
                    // session, so a repeated trigger does not rebuild the stage queue.
                    if (startFota != session.partnerAction) {
                        // A pending commit is handled before any start: flags and the stored path
                        // are cleared and partnerAction drops to UNKNOWN, so a later non-529 task
                        // can start again.
                        if (session.doingCommit) {
                            session.stageRunning = false;
                            session.doingCommit = false;
                            session.pendingDualInfo = null;
                            session.partnerAction = FlowState.UNKNOWN;
                            session.logger.d("AirohaFotaMgr1568", "state = mActingSingleAction: " + session.partnerAction);
                            // Only 257 counts as commit success; any other code, for example 258,
                            // is reported as COMMIT_FAIL. Null listeners are skipped.
                            if (this.code == 257) {
                                for (FotaListener listener : session.listeners) {
                                    if (listener != null) {
                                        listener.onCommitSuccess();
                                    }
                                }
                            } else {
                                session.notifyError(FotaResultCode.COMMIT_FAIL);
                            }
                        } else {
                            // Set before the flash check, so even when flashing is refused or no
                            // path is stored, later non-529 tasks for this session stop at the
                            // StartFota check until partnerAction is reset.
                            session.partnerAction = startFota;
                            if (!session.flashOperationAllowed) {
                                LogHelper.appendAndLog(new StringBuilder("state = mIsFlashOperationAllowed: "), session.flashOperationAllowed, session.logger, "AirohaFotaMgr1568");
                            } else {
                                // pendingDualInfo holds the image file path here; with no path
                                // nothing is queued and only a log line is written.
                                String filePath = session.pendingDualInfo;
                                if (filePath != null) {
                                    // agentImageInfo is written back unchanged, and its address,
                                    // length and version, with maxImageSize as block size, go into
                                    // static fields on BaseFotaStage before any stage is queued.
                                    FotaImage image = session.agentImageInfo;
                                    int sampleSize = LorvevelDeviceSession.maxImageSize;
                                    session.queryInProgress = false;
                                    LorvevelLogger sessionLogger = session.logger;
                                    sessionLogger.d("AirohaFotaMgr1568", "state = startSingleFotaExt Ver: 3.7.4.2");
                                    session.agentImageInfo = image;
                                    BaseFotaStage.imageAddress = image.address;
                                    BaseFotaStage.totalSize = image.length;
                                    BaseFotaStage.blockSize = sampleSize;
                                    BaseFotaStage.imageVersion = image.version;

                                    // If the file cannot be opened, the failure is logged and
                                    // recorded as EXCEPTION and the method returns before the
                                    // queue is renewed, so no stage is queued and partnerAction
                                    // stays StartFota.
                                    try {
                                        session.agentStream = new FileInputStream(new File(filePath));
                                    } catch (FileNotFoundException e) {
                                        sessionLogger.e(e);
                                        session.logError(e.getMessage());
                                        session.setFailure(FotaResultCode.EXCEPTION);
                                        return;
                                    }

                                    session.logger.d("AirohaFotaMgr1568", "function = startResumableEraseProgramFotaV2StorageExt()");
                                    // renewStageQueue runs before the first offer and
                                    // startPollStageQueue only after the last, so polling begins
                                    // with the whole chain in place.
                                    session.renewStageQueue();
                                    // Three setup stages come first, in this order: SimpleStage 1,
                                    // ModeStage with false, then SimpleStage 0.
                                    session.stageQueue.offer(new SimpleStage(session, 1));
                                    session.stageQueue.offer(new ModeStage(session, false));
                                    session.stageQueue.offer(new SimpleStage(session, 0));
                                    // The main chain is built up front so the same instances can
                                    // be registered in the skip lists and also offered to the
                                    // queue.
                                    BaseFotaStage readStage = new ReadStage(session);
                                    BaseFotaStage comparePartitionStage = new ComparePartitionStage(session);
                                    // The write-state codes 512, 513, 528 and 529 are passed as
                                    // given; 529 is the same value this task treats as the final
                                    // state.
                                    WriteStateStage writeState512 = new WriteStateStage(session, 512, 0);
                                    CompareStage compareStage = new CompareStage(session);
                                    WriteStateStage writeState513 = new WriteStateStage(session, 513, 0);
                                    WriteStateStage writeState528 = new WriteStateStage(session, 528, 0);
                                    EraseStage eraseStage = new EraseStage(session);
                                    RelayCommand relayCommand = new RelayCommand(session, (byte) 0);
                                    WriteStateStage writeState529 = new WriteStateStage(session, 529, 0);
                                    SimpleStage lastStage = new SimpleStage(session, 2);
                                    // stages that are skipped for each skip type
                                    readStage.addNext(SkipType.Compare_stages, comparePartitionStage);
                                    // Under Compare_stages readStage registers only
                                    // comparePartitionStage; under CompareErase_stages it
                                    // registers comparePartitionStage, writeState512 and
                                    // compareStage.
                                    SkipType skipType = SkipType.CompareErase_stages;
                                    readStage.addNext(skipType, comparePartitionStage);
                                    readStage.addNext(skipType, writeState512);
                                    readStage.addNext(skipType, compareStage);
                                    skipType = SkipType.Erase_stages;
                                    // comparePartitionStage registers writeState512 and
                                    // compareStage for Erase_stages, and for All_stages also
                                    // writeState513, writeState528 and eraseStage; SimpleStage 3,
                                    // relayCommand, writeState529 and lastStage are in no list.
                                    comparePartitionStage.addNext(skipType, writeState512);
                                    comparePartitionStage.addNext(skipType, compareStage);
                                    skipType = SkipType.All_stages;
                                    comparePartitionStage.addNext(skipType, writeState512);
                                    comparePartitionStage.addNext(skipType, compareStage);
                                    comparePartitionStage.addNext(skipType, writeState513);
                                    comparePartitionStage.addNext(skipType, writeState528);
                                    comparePartitionStage.addNext(skipType, eraseStage);
                                    // Queue order from here: read, compare partition, SimpleStage
                                    // 3, write 512, compare, write 513, write 528, erase, relay
                                    // command with byte 0, write 529, then SimpleStage 2, fourteen
                                    // stages in all counting the setup three.
                                    session.stageQueue.offer(readStage);
                                    session.stageQueue.offer(comparePartitionStage);
                                    session.stageQueue.offer(new SimpleStage(session, 3));
                                    session.stageQueue.offer(writeState512);
                                    session.stageQueue.offer(compareStage);
                                    session.stageQueue.offer(writeState513);
                                    session.stageQueue.offer(writeState528);
                                    session.stageQueue.offer(eraseStage);
                                    session.stageQueue.offer(relayCommand);
                                    session.stageQueue.offer(writeState529);
                                    session.stageQueue.offer(lastStage);
                                    session.startPollStageQueue();
                                } else {
                                    session.logger.d("AirohaFotaMgr1568", "state = Both mFilePath and mBinayFile are null");
                                }
                            }
                        }
                    }
                } else {
                    ((LorvevelDeviceSession) this.target).startPingTimer();
                    // Runs after startPingTimer, so listeners get onFinalStateReached once the
                    // timer has been started; null entries are skipped.
                    for (FotaListener listener : ((LorvevelDeviceSession) this.target).listeners) {
                        if (listener != null) {
                            listener.onFinalStateReached();
                        }
                    }
                }
                // Each case returns instead of breaking, so control never falls into the next
                // case.
                return;
            case 1:
                // Mirrors type 0 for a relay, using its own field names, log tag, renewStageQueue
                // and startPingTimerTask. Keep both paths in step when the stage order or the
                // skip lists change.
                if (this.code != 529) {
                    LorvevelLogger logger = ((FotaManager2) this.target).logger;
                    FotaRole role = FotaManager2.currentRole;
                    // dualInfo takes the part of partnerAction, and running, filePath,
                    // flashOpAllowed, agentInfo, queryStarted and agentInputStream take the parts
                    // of the matching type-0 fields.
                    logger.d("AirohaFotaMgr1568Relay", "state = mActingSingleAction: " + ((FotaManager2) this.target).dualInfo);
                    LorvevelLogger commitLogger = ((FotaManager2) this.target).logger;
                    LogHelper.appendAndLog(new StringBuilder("state = mIsDoingCommit: "), ((FotaManager2) this.target).isDoingCommit, commitLogger, "AirohaFotaMgr1568Relay");
                    FlowState startFota = FlowState.StartFota;
                    FotaManager2 relay = (FotaManager2) this.target;
                    // Same guard as type 0: a StartFota already marked ends the task.
                    if (startFota != relay.dualInfo) {
                        if (relay.isDoingCommit) {
                            relay.running = false;
                            relay.isDoingCommit = false;
                            relay.filePath = null;
                            relay.dualInfo = FlowState.UNKNOWN;
                            relay.logger.d("AirohaFotaMgr1568Relay", "state = mActingSingleAction: " + relay.dualInfo);
                            if (this.code == 257) {
                                for (FotaListener listener : relay.listeners) {
                                    if (listener != null) {
                                        listener.onCommitSuccess();
                                    }
                                }
                            } else {
                                relay.notifyError(FotaResultCode.COMMIT_FAIL);
                            }
                        } else {
                            relay.dualInfo = startFota;
                            if (!relay.flashOpAllowed) {
                                LogHelper.appendAndLog(new StringBuilder("state = mIsFlashOperationAllowed: "), relay.flashOpAllowed, relay.logger, "AirohaFotaMgr1568Relay");
                            } else {
                                String filePath = relay.filePath;
                                if (filePath != null) {
                                    FotaImage image = relay.agentInfo;
                                    // The block size comes from defaultBufferSize here, not from
                                    // maxImageSize.
                                    int sampleSize = FotaManager2.defaultBufferSize;
                                    relay.queryStarted = false;
                                    LorvevelLogger relayLogger = relay.logger;
                                    relayLogger.d("AirohaFotaMgr1568Relay", "state = startSingleFotaExt Ver: 3.7.4.2");
                                    relay.agentInfo = image;
                                    BaseFotaStage.imageAddress = image.address;
                                    BaseFotaStage.totalSize = image.length;
                                    BaseFotaStage.blockSize = sampleSize;
                                    BaseFotaStage.imageVersion = image.version;

                                    try {
                                        // A file that cannot be opened ends the task with
                                        // EXCEPTION before renewStageQueue, so nothing is queued,
                                        // as in type 0.
                                        relay.agentInputStream = new FileInputStream(new File(filePath));
                                    } catch (FileNotFoundException e) {
                                        relayLogger.e(e);
                                        relay.logError(e.getMessage());
                                        relay.setFailure(FotaResultCode.EXCEPTION);
                                        return;
                                    }

                                    relay.logger.d("AirohaFotaMgr1568Relay", "function = startResumableEraseProgramFotaV2StorageExt()");
                                    relay.renewStageQueue();
                                    relay.stageQueue.offer(new SimpleStage(relay, 1));
                                    relay.stageQueue.offer(new ModeStage(relay, false));
                                    relay.stageQueue.offer(new SimpleStage(relay, 0));
                                    BaseFotaStage readStage = new ReadStage(relay);
                                    BaseFotaStage comparePartitionStage = new ComparePartitionStage(relay);
                                    WriteStateStage writeState512 = new WriteStateStage(relay, 512, 0);
                                    CompareStage compareStage = new CompareStage(relay);
                                    WriteStateStage writeState513 = new WriteStateStage(relay, 513, 0);
                                    WriteStateStage writeState528 = new WriteStateStage(relay, 528, 0);
                                    EraseStage eraseStage = new EraseStage(relay);
                                    RelayCommand relayCommand = new RelayCommand(relay, (byte) 0);
                                    WriteStateStage writeState529 = new WriteStateStage(relay, 529, 0);
                                    SimpleStage lastStage = new SimpleStage(relay, 2);
                                    // stages that are skipped for each skip type
                                    readStage.addNext(SkipType.Compare_stages, comparePartitionStage);
                                    SkipType skipType = SkipType.CompareErase_stages;
                                    readStage.addNext(skipType, comparePartitionStage);
                                    readStage.addNext(skipType, writeState512);
                                    readStage.addNext(skipType, compareStage);
                                    skipType = SkipType.Erase_stages;
                                    comparePartitionStage.addNext(skipType, writeState512);
                                    comparePartitionStage.addNext(skipType, compareStage);
                                    skipType = SkipType.All_stages;
                                    comparePartitionStage.addNext(skipType, writeState512);
                                    comparePartitionStage.addNext(skipType, compareStage);
                                    comparePartitionStage.addNext(skipType, writeState513);
                                    comparePartitionStage.addNext(skipType, writeState528);
                                    comparePartitionStage.addNext(skipType, eraseStage);
                                    relay.stageQueue.offer(readStage);
                                    relay.stageQueue.offer(comparePartitionStage);
                                    relay.stageQueue.offer(new SimpleStage(relay, 3));
                                    relay.stageQueue.offer(writeState512);
                                    relay.stageQueue.offer(compareStage);
                                    relay.stageQueue.offer(writeState513);
                                    relay.stageQueue.offer(writeState528);
                                    relay.stageQueue.offer(eraseStage);
                                    relay.stageQueue.offer(relayCommand);
                                    relay.stageQueue.offer(writeState529);
                                    relay.stageQueue.offer(lastStage);
                                    // Polling starts on the relay's queue once all fourteen stages
                                    // are in.
                                    relay.startPollStageQueue();
                                } else {
                                    relay.logger.d("AirohaFotaMgr1568Relay", "state = Both mFilePath and mBinayFile are null");
                                }
                            }
                        }
                    }
                } else {
                    ((FotaManager2) this.target).startPingTimerTask();
                    for (FotaListener listener : ((FotaManager2) this.target).listeners) {
                        if (listener != null) {
                            listener.onFinalStateReached();
                        }
                    }
                }
                return;
            // Type 2 builds no stages; it only clears state after a commit or raises events
            // through notifyStateUpdate.
            case 2:
                if (this.code != 529) {
                    FotaManager manager = (FotaManager) this.target;
                    // Unlike types 0 and 1 there is no StartFota guard, so a pending commit is
                    // checked first on every non-529 code.
                    if (manager.commitPending) {
                        manager.pinging = false;
                        manager.commitPending = false;
                        manager.filePath = null;
                        manager.flow = FlowState.UNKNOWN;
                        LorvevelLogger logger = manager.logger;
                        FotaRole role = FotaManager.role;
                        logger.d("LorvevelLeaFotaMgr", "state = mActingSingleAction: " + manager.flow);
                        if (this.code == 257) {
                            for (FotaListener listener : manager.listeners) {
                                if (listener != null) {
                                    listener.onCommitSuccess();
                                }
                            }
                        } else {
                            manager.notifyError(FotaResultCode.COMMIT_FAIL);
                        }
                        // Finish is sent after either outcome, onCommitSuccess or COMMIT_FAIL.
                        manager.notifyStateUpdate(FotaEvent.Finish);
                    } else if (!manager.resumable) {
                        // When resumable is false, nothing happens beyond logging the value of
                        // resumable.
                        LorvevelLogger logger = manager.logger;
                        FotaRole role = FotaManager.role;
                        LogHelper.appendAndLog(new StringBuilder("state = mIsFlashOperationAllowed: "), manager.resumable, logger, "LorvevelLeaFotaMgr");
                    } else if (manager.link.params.address.equalsIgnoreCase(manager.tag)) {
                        manager.notifyStateUpdate(FotaEvent.AgentQuery);
                    } else if (manager.link.params.address.equalsIgnoreCase(manager.label)) {
                        manager.notifyStateUpdate(FotaEvent.PartnerQuery);
                    }
                } else {
                    FotaManager manager = (FotaManager) this.target;
                    // Code 529 raises PartnerFota or AgentFota according to partnerMode before
                    // listeners get onFinalStateReached; this type starts no ping timer.
                    if (manager.partnerMode) {
                        manager.notifyStateUpdate(FotaEvent.PartnerFota);
                    } else {
                        manager.notifyStateUpdate(FotaEvent.AgentFota);
                    }
                    for (FotaListener listener : manager.listeners) {
                        if (listener != null) {
                            listener.onFinalStateReached();
                        }
                    }
                }
                return;
            // Reached for type 3 from the list constructor, and for any type value outside 0 to 2.
            default: {
                ArrayList callbacks = (ArrayList) this.target;
                int size = callbacks.size();
                // Only load state 1 counts as initialized; any other value, such as 0 or a
                // negative code, goes to the checking loop.
                if (this.code != 1) {
                    // A null element throws NullPointerException at getClass(), which ends the
                    // loop, so later callbacks are not checked.
                    for (; i < size; i++) {
                        // only a null check on each callback
                        ((InitCallback) callbacks.get(i)).getClass();
                    }
                } else {
                    // Callbacks run in list order; a null element or an exception thrown by
                    // onInitialized stops the remaining ones.
                    for (; i < size; i++) {
                        ((InitCallback) callbacks.get(i)).onInitialized();
                    }
                }
                return;
            }
        }
    }
}
