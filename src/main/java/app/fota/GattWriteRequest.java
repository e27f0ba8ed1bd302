/*
 * Handles packets and send timeouts from the host link during a firmware update, moving the
 * manager's stage queue forward one response at a time. onHostPacketReceived picks one of three
 * handlers by callbackType. Each handler takes the manager's pingLock and drops packets by pending
 * query, flag bit, opcode and event code. It then lets the current stage consume the packet and
 * either ends the update, records an error, starts the next stage or leaves the stage running. All
 * state is shared through FotaManager: currentStage, stageQueue, queryPending and commitPending,
 * the cancel timer and the link transaction. onHostScheduleTimeout restarts the manager's response
 * or long-packet timer while a stage is active.
 */
package app.fota;

import app.gartevik.HostCallback;
import app.gartevik.TxData;
import config.FotaConfig;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import stage.BaseFotaStage;
import stage.FotaStage;
import stage.SkipType;
import util.ByteUtils;

/**
 * Host callback whose behaviour is fixed by callbackType at construction; apart from the manager
 * reference it keeps no state of its own.
 */
public final class GattWriteRequest implements HostCallback {
    /**
     * 0 selects the handler that also checks for a role handover and cancels at once, 1 the one
     * that delays the cancel by 2000 ms, and any other value the plain handler that only logs a
     * stopped stage.
     */
    public final int callbackType;
    /**
     * Shared manager whose fields this callback reads and rewrites; all locking goes through its
     * pingLock.
     */
    public final FotaManager manager;

    public GattWriteRequest(FotaManager fotaManager, int callbackType) {
        this.callbackType = callbackType;
        this.manager = fotaManager;
    }

    /**
     * Handles one packet for callbackType 0. The role-handover notice is checked before the flag
     * filter, so it ends the update even when the flag bit is clear, and a stopped stage calls
     * cancelFota at once. Returns false for packets left alone (pending query, filtered out, no
     * stage, unexpected response). Returns true for packets acted on, for a lock wait that runs
     * out and for any exception.
     */
    private boolean onPacketReceivedWithRhoCheck(byte[] value) {
        try {
            // Tries the lock without waiting, then waits up to 5000 ms; if both fail the packet is
            // dropped with true. The finally block then sees the lock is not held and skips
            // unlock, which would throw for a lock this thread does not own. An interrupt during
            // the wait lands in the catch and also returns true.
            if (!this.manager.pingLock.tryLock() && !this.manager.pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                return true;
            }
            // While a cancel query is outstanding every packet is turned away with false;
            // queryPending is set by the cancel-notification branch below and is not cleared in
            // this file.
            if (this.manager.queryPending) {
                this.manager.commitPending = false;
                return false;
            }
            // Needs at least six bytes: bytes 5 and 4 are passed in that order to build the
            // opcode, and byte 1 is the event code. A shorter or null array throws, the catch logs
            // it and the method returns true.
            int opcode = ByteUtils.bytesToInt(value[5], value[4]);
            byte event_code = value[1];
            // An unexpected role handover aborts the whole update
            if (FotaManager.handleRhoDoneNotify(this.manager, opcode, value, event_code)) {
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = RHO Done");
                this.manager.cancelResponseTimeout();
                this.manager.reset();
                this.manager.logger.e("LorvevelLeaFotaMgr", "error = unexpected RHO; stop FOTA!");
                this.manager.commitPending = false;
                // The failure is logged and stored as UNEXPECTED_RHO before any cancel step runs.
                this.manager.logError("unexpected RHO");
                this.manager.setFailure(FotaResultCode.UNEXPECTED_RHO);
                // A pending delayed-cancel timer is cancelled and cleared so its task cannot run
                // after cancelFota below.
                if (this.manager.cancelTimer != null) {
                    this.manager.cancelTimer.cancel();
                    this.manager.cancelTimer = null;
                    this.manager.logger.d("LorvevelLeaFotaMgr", "state = cancel mTimerSendCancelCmd");
                }
                this.manager.logError("Stopped unfinished FOTA stages");
                // The transaction is closed before cancelFota runs with the manager's cancelFlag.
                this.manager.link.finishTransaction("LorvevelFOTA");
                this.manager.cancelFota(this.manager.cancelFlag);
                return false;
            }
            // When enabled, only packets with the 0x10 flag in the first byte are handled
            if (FotaConfig.useFlags && (value[0] & 0x10) != 16) {
                // Example: a first byte of 0x13 masks to 0x10 and passes; 0x03 masks to 0 and ends
                // here with false.
                return false;
            }
            // A cancel notice sets queryPending, so while it stays set the check at the top turns
            // every later packet away. commitPending is dropped and the manager reset before the
            // transaction closes.
            if (FotaManager.isCancelNotification(this.manager, opcode, value, event_code)) {
                this.manager.queryPending = true;
                this.manager.commitPending = false;
                this.manager.cancelResponseTimeout();
                this.manager.reset();
                this.manager.link.finishTransaction("LorvevelFOTA");
                return true;
            }
            // With no active stage nothing can consume the packet, so it returns false.
            if (this.manager.currentStage == null) {
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = mCurrentStage is null");
                return false;
            }
            // Only responses whose opcode and event code the current stage expects go further; all
            // others return false.
            if (!((BaseFotaStage) this.manager.currentStage).isExpectedResponse(opcode, event_code)) {
                return false;
            }
            // handleResponse returning false is treated as a repeat of an answer already taken, so
            // the packet is swallowed with true. The timeout and the stage are left as they are.
            if (!((BaseFotaStage) this.manager.currentStage).handleResponse(opcode, event_code, value)) {
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = may receive duplicate response; just skip it");
                return true;
            }
            // A stage that stopped itself while handling the response ends the update. The timeout
            // is cancelled, the manager reset, any delayed-cancel timer dropped and the
            // transaction closed, then cancelFota runs straight away with cancelFlag.
            if (((BaseFotaStage) this.manager.currentStage).stopped) {
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = " + this.manager.currentStage.getClass().getSimpleName() + " isStopped");
                this.manager.cancelResponseTimeout();
                this.manager.reset();
                if (this.manager.cancelTimer != null) {
                    this.manager.cancelTimer.cancel();
                    this.manager.cancelTimer = null;
                    this.manager.logger.d("LorvevelLeaFotaMgr", "state = cancel mTimerSendCancelCmd");
                }
                this.manager.logError("Stopped unfinished FOTA stages");
                this.manager.link.finishTransaction("LorvevelFOTA");
                this.manager.cancelFota(this.manager.cancelFlag);
                return true;
            }
            // The answer has arrived, so its timeout is cancelled. Of the three handlers only this
            // one calls processResult, and it runs before the error check.
            this.manager.cancelResponseTimeout();
            ((BaseFotaStage) this.manager.currentStage).processResult();
            // On success, progress is reported with the stage's currentProgress and totalProgress
            // and the static FotaManager.role. The stage is then either finished and replaced, or
            // left to continue.
            if (!this.manager.currentStage.isErrorOccurred()) {
                FotaStage stage = this.manager.currentStage;
                this.manager.notifyProgress(FotaManager.role, stage, ((BaseFotaStage) stage).currentProgress, ((BaseFotaStage) stage).totalProgress);
                if (this.manager.currentStage.isCompleted()) {
                    this.manager.logger.d("LorvevelLeaFotaMgr", "state = Completed: " + this.manager.currentStage.getClass().getSimpleName());
                    // reset runs before the next stage is chosen. The finished stage's class name
                    // is read now because the poll below overwrites currentStage, and the
                    // completion message must name the stage that finished.
                    this.manager.reset();
                    String stage_class_name = this.manager.currentStage.getClass().getSimpleName();
                    SkipType skipType = ((BaseFotaStage) this.manager.currentStage).getSkipType();
                    this.manager.logger.d("LorvevelLeaFotaMgr", "variable = skipType: " + skipType.toString());
                    LinkedList toBeSkipped = null;
                    // getStagesToSkip is consulted only for a skip type other than None; its
                    // result matters only in the All_stages and Sinlge_StateUpdate_stages cases,
                    // where null changes the outcome.
                    if (skipType != SkipType.None) {
                        toBeSkipped = ((BaseFotaStage) this.manager.currentStage).getStagesToSkip(skipType);
                        if (toBeSkipped != null) {
                            toBeSkipped.size();
                        }
                    }
                    // All_stages with a null list calls notifyInterrupted and keeps the old queue;
                    // with a list it regenerates the queue. The six listed types always
                    // regenerate. Sinlge_StateUpdate_stages regenerates only for a non-null list.
                    // None and any other type keep the queue.
                    switch (skipType) {
                        case All_stages: {
                            if (toBeSkipped == null) {
                                this.manager.notifyInterrupted();
                                break;
                            }
                            // The manager's queue is replaced by whatever regenStageQueue returns
                            // for this skip type.
                            this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                            break;
                        }
                        case Compare_stages:
                        case Erase_stages:
                        case Program_stages:
                        case CompareErase_stages:
                        case Client_Erase_stages:
                        case WritePartnerStateCheckIntegrity_stages: {
                            this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                            break;
                        }
                        case Sinlge_StateUpdate_stages: {
                            if (toBeSkipped != null) {
                                this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The next stage comes from the queue, rebuilt or not. When the poll yields
                    // null, the listener is told the update completed, naming the finished stage,
                    // and pinging is switched off.
                    this.manager.currentStage = this.manager.stageQueue.poll();
                    if (this.manager.currentStage != null) {
                        this.manager.notifyListenerStatus("Started: " + this.manager.currentStage.getClass().getSimpleName());
                        ((BaseFotaStage) this.manager.currentStage).start();
                    } else {
                        FotaManager.notifyListenerCompleted(this.manager, "Completed:" + stage_class_name);
                        this.manager.pinging = false;
                    }
                    // The link transaction is closed on both branches, after the next stage has
                    // been started.
                    this.manager.link.finishTransaction("LorvevelFOTA");
                    return true;
                }
                // The stage still has work: the manager decides the follow-up from the event code,
                // and the transaction is not closed here.
                FotaManager.actionAfterStageNotCompleted(this.manager, event_code);
                return true;
            }
            // Error path: the stage is stopped and its error logged and stored as the failure. An
            // abort command with argument 1 is sent after the transaction closes, and the rest of
            // the queue is emptied. currentStage keeps pointing at the failed stage.
            this.manager.logger.d("LorvevelLeaFotaMgr", "state = mCurrentStage isErrorOccurred");
            this.manager.reset();
            ((BaseFotaStage) this.manager.currentStage).stop();
            this.manager.logError(((BaseFotaStage) this.manager.currentStage).error.toString());
            this.manager.setFailure(((BaseFotaStage) this.manager.currentStage).error);
            this.manager.link.finishTransaction("LorvevelFOTA");
            this.manager.sendAbortCommand((byte) 1);
            // With the queue empty, no later poll can start another stage from it.
            this.manager.stageQueue.clear();
            return true;
        } catch (Exception e) {
            this.manager.logger.e(e);
            return true;
        } finally {
            // Unlocks only when this thread holds the lock, since the timed-out path returns
            // without it.
            if (this.manager.pingLock.isHeldByCurrentThread()) {
                this.manager.pingLock.unlock();
            }
        }
    }

    /**
     * Handles one packet for callbackType 1. It has no role-handover check and no processResult
     * call, and a cancel notice does not reset the manager. A stopped stage schedules the cancel
     * 2000 ms later on a new Timer instead of calling cancelFota directly. Return values follow
     * handler 0.
     */
    private boolean onPacketReceivedWithDelayedCancel(byte[] value) {
        try {
            // Same lock steps: an immediate attempt, then up to 5000 ms; giving up returns true
            // without holding the lock.
            if (!this.manager.pingLock.tryLock() && !this.manager.pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                return true;
            }
            if (this.manager.queryPending) {
                this.manager.commitPending = false;
                return false;
            }
            // Same six-byte layout: opcode from bytes 5 and 4, event code from byte 1.
            int opcode = ByteUtils.bytesToInt(value[5], value[4]);
            byte event_code = value[1];
            // When enabled, only packets with the 0x10 flag in the first byte are handled
            if (FotaConfig.useFlags && (value[0] & 0x10) != 16) {
                return false;
            }
            // Here a cancel notice closes the transaction without resetting the manager;
            // queryPending then makes the top check turn later packets away.
            if (FotaManager.isCancelNotification(this.manager, opcode, value, event_code)) {
                this.manager.queryPending = true;
                this.manager.commitPending = false;
                this.manager.cancelResponseTimeout();
                this.manager.link.finishTransaction("LorvevelFOTA");
                return true;
            }
            if (this.manager.currentStage == null) {
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = mCurrentStage is null");
                return false;
            }
            if (!((BaseFotaStage) this.manager.currentStage).isExpectedResponse(opcode, event_code)) {
                return false;
            }
            if (!((BaseFotaStage) this.manager.currentStage).handleResponse(opcode, event_code, value)) {
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = may receive duplicate response; just skip it");
                return true;
            }
            if (((BaseFotaStage) this.manager.currentStage).stopped) {
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = " + this.manager.currentStage.getClass().getSimpleName() + " isStopped");
                this.manager.cancelResponseTimeout();
                this.manager.reset();
                // Any earlier cancel timer is cancelled first, so only one delayed cancel can be
                // pending.
                if (this.manager.cancelTimer != null) {
                    this.manager.cancelTimer.cancel();
                    this.manager.cancelTimer = null;
                    this.manager.logger.d("LorvevelLeaFotaMgr", "state = cancel mTimerSendCancelCmd");
                }
                this.manager.logError("Stopped unfinished FOTA stages");
                this.manager.link.finishTransaction("LorvevelFOTA");
                this.manager.logger.d("LorvevelLeaFotaMgr", "state = mTimerSendCancelCmd delay 2000ms");
                // The new Timer runs CancelTimerTask with argument 0 once, 2000 ms from now. The
                // reference is kept in cancelTimer so a later stop here, or in handler 0, can
                // cancel it.
                this.manager.cancelTimer = new Timer();
                this.manager.cancelTimer.schedule(new CancelTimerTask(this.manager, 0), 2000L);
                return true;
            }
            // No processResult step here, so the error check reads the state that handleResponse
            // left.
            this.manager.cancelResponseTimeout();
            if (!this.manager.currentStage.isErrorOccurred()) {
                FotaStage stage = this.manager.currentStage;
                this.manager.notifyProgress(FotaManager.role, stage, ((BaseFotaStage) stage).currentProgress, ((BaseFotaStage) stage).totalProgress);
                if (this.manager.currentStage.isCompleted()) {
                    this.manager.logger.d("LorvevelLeaFotaMgr", "state = Completed: " + this.manager.currentStage.getClass().getSimpleName());
                    this.manager.reset();
                    // The class name is captured before the poll below replaces currentStage.
                    String stage_class_name = this.manager.currentStage.getClass().getSimpleName();
                    SkipType skipType = ((BaseFotaStage) this.manager.currentStage).getSkipType();
                    this.manager.logger.d("LorvevelLeaFotaMgr", "variable = skipType: " + skipType.toString());
                    LinkedList toBeSkipped = null;
                    if (skipType != SkipType.None) {
                        toBeSkipped = ((BaseFotaStage) this.manager.currentStage).getStagesToSkip(skipType);
                        if (toBeSkipped != null) {
                            toBeSkipped.size();
                        }
                    }
                    // Worked case: Program_stages always calls regenStageQueue, while
                    // Sinlge_StateUpdate_stages with a null skip list keeps the current queue, so
                    // the next poll takes the stage already queued.
                    switch (skipType) {
                        case All_stages: {
                            if (toBeSkipped == null) {
                                this.manager.notifyInterrupted();
                                break;
                            }
                            this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                            break;
                        }
                        case Compare_stages:
                        case Erase_stages:
                        case Program_stages:
                        case CompareErase_stages:
                        case Client_Erase_stages:
                        case WritePartnerStateCheckIntegrity_stages: {
                            this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                            break;
                        }
                        case Sinlge_StateUpdate_stages: {
                            if (toBeSkipped != null) {
                                this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // If the queue is empty, the listener receives "Completed:" followed by the
                    // finished stage's simple class name.
                    this.manager.currentStage = this.manager.stageQueue.poll();
                    if (this.manager.currentStage != null) {
                        this.manager.notifyListenerStatus("Started: " + this.manager.currentStage.getClass().getSimpleName());
                        ((BaseFotaStage) this.manager.currentStage).start();
                    } else {
                        FotaManager.notifyListenerCompleted(this.manager, "Completed:" + stage_class_name);
                        this.manager.pinging = false;
                    }
                    this.manager.link.finishTransaction("LorvevelFOTA");
                    return true;
                }
                // Not completed: the manager picks the follow-up from the event code.
                FotaManager.actionAfterStageNotCompleted(this.manager, event_code);
                return true;
            }
            // Same error handling as handler 0: stop, record the failure, close the transaction,
            // abort with 1, clear the queue.
            this.manager.logger.d("LorvevelLeaFotaMgr", "state = mCurrentStage isErrorOccurred");
            this.manager.reset();
            ((BaseFotaStage) this.manager.currentStage).stop();
            this.manager.logError(((BaseFotaStage) this.manager.currentStage).error.toString());
            this.manager.setFailure(((BaseFotaStage) this.manager.currentStage).error);
            this.manager.link.finishTransaction("LorvevelFOTA");
            this.manager.sendAbortCommand((byte) 1);
            this.manager.stageQueue.clear();
            return true;
        } catch (Exception e) {
            this.manager.logger.e(e);
            return true;
        } finally {
            if (this.manager.pingLock.isHeldByCurrentThread()) {
                this.manager.pingLock.unlock();
            }
        }
    }

    /**
     * Dispatches on callbackType: 0 and 1 go to the handlers above, and every other value uses the
     * inline handler. The inline handler neither touches the cancel timer nor cancels the update
     * when a stage stops.
     */
    @Override
    public boolean onHostPacketReceived(byte[] value) {
        switch (this.callbackType) {
            case 0: {
                return onPacketReceivedWithRhoCheck(value);
            }
            case 1: {
                return onPacketReceivedWithDelayedCancel(value);
            }
            default: {
                try {
                    // Same lock steps; the finally clause releases only a lock this thread holds.
                    if (!this.manager.pingLock.tryLock() && !this.manager.pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                    if (this.manager.queryPending) {
                        this.manager.commitPending = false;
                        return false;
                    }
                    int opcode = ByteUtils.bytesToInt(value[5], value[4]);
                    byte event_code = value[1];
                    // When enabled, only packets with the 0x10 flag in the first byte are handled
                    if (FotaConfig.useFlags && (value[0] & 0x10) != 16) {
                        return false;
                    }
                    // A cancel notice resets the manager as handler 0 does, and queryPending then
                    // makes the top check turn later packets away.
                    if (FotaManager.isCancelNotification(this.manager, opcode, value, event_code)) {
                        this.manager.queryPending = true;
                        this.manager.commitPending = false;
                        this.manager.cancelResponseTimeout();
                        this.manager.reset();
                        this.manager.link.finishTransaction("LorvevelFOTA");
                        return true;
                    }
                    if (this.manager.currentStage == null) {
                        this.manager.logger.d("LorvevelLeaFotaMgr", "state = mCurrentStage is null");
                        return false;
                    }
                    if (!((BaseFotaStage) this.manager.currentStage).isExpectedResponse(opcode, event_code)) {
                        return false;
                    }
                    if (!((BaseFotaStage) this.manager.currentStage).handleResponse(opcode, event_code, value)) {
                        this.manager.logger.d("LorvevelLeaFotaMgr", "state = may receive duplicate response; just skip it");
                        return true;
                    }
                    // A stopped stage here only cancels the timeout, resets, logs and closes the
                    // transaction; no cancel is sent and cancelFota is not called.
                    if (((BaseFotaStage) this.manager.currentStage).stopped) {
                        this.manager.logger.d("LorvevelLeaFotaMgr", "state = " + this.manager.currentStage.getClass().getSimpleName() + " isStopped");
                        this.manager.cancelResponseTimeout();
                        this.manager.reset();
                        this.manager.logError("Stopped unfinished FOTA stages");
                        this.manager.link.finishTransaction("LorvevelFOTA");
                        return true;
                    }
                    // This path has no processResult call either.
                    this.manager.cancelResponseTimeout();
                    if (!this.manager.currentStage.isErrorOccurred()) {
                        FotaStage stage = this.manager.currentStage;
                        this.manager.notifyProgress(FotaManager.role, stage, ((BaseFotaStage) stage).currentProgress, ((BaseFotaStage) stage).totalProgress);
                        if (this.manager.currentStage.isCompleted()) {
                            this.manager.logger.d("LorvevelLeaFotaMgr", "state = Completed: " + this.manager.currentStage.getClass().getSimpleName());
                            this.manager.reset();
                            // The name is saved before the poll below replaces currentStage.
                            String stage_class_name = this.manager.currentStage.getClass().getSimpleName();
                            SkipType skipType = ((BaseFotaStage) this.manager.currentStage).getSkipType();
                            this.manager.logger.d("LorvevelLeaFotaMgr", "variable = skipType: " + skipType.toString());
                            LinkedList toBeSkipped = null;
                            if (skipType != SkipType.None) {
                                toBeSkipped = ((BaseFotaStage) this.manager.currentStage).getStagesToSkip(skipType);
                                if (toBeSkipped != null) {
                                    toBeSkipped.size();
                                }
                            }
                            switch (skipType) {
                                case All_stages: {
                                    // All_stages with no skip list calls notifyInterrupted, and
                                    // the unchanged queue is still polled afterwards.
                                    if (toBeSkipped == null) {
                                        this.manager.notifyInterrupted();
                                        break;
                                    }
                                    this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                                    break;
                                }
                                case Compare_stages:
                                case Erase_stages:
                                case Program_stages:
                                case CompareErase_stages:
                                case Client_Erase_stages:
                                case WritePartnerStateCheckIntegrity_stages: {
                                    this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                                    break;
                                }
                                case Sinlge_StateUpdate_stages: {
                                    if (toBeSkipped != null) {
                                        this.manager.stageQueue = this.manager.regenStageQueue(skipType);
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            // An empty queue ends the run: completion is reported with the
                            // finished stage's name and pinging is set false.
                            this.manager.currentStage = this.manager.stageQueue.poll();
                            if (this.manager.currentStage != null) {
                                this.manager.notifyListenerStatus("Started: " + this.manager.currentStage.getClass().getSimpleName());
                                ((BaseFotaStage) this.manager.currentStage).start();
                            } else {
                                FotaManager.notifyListenerCompleted(this.manager, "Completed:" + stage_class_name);
                                this.manager.pinging = false;
                            }
                            this.manager.link.finishTransaction("LorvevelFOTA");
                            return true;
                        }
                        FotaManager.actionAfterStageNotCompleted(this.manager, event_code);
                        return true;
                    }
                    // On error the failed stage stays in currentStage while the queue is cleared,
                    // so no further stage starts from it.
                    this.manager.logger.d("LorvevelLeaFotaMgr", "state = mCurrentStage isErrorOccurred");
                    this.manager.reset();
                    ((BaseFotaStage) this.manager.currentStage).stop();
                    this.manager.logError(((BaseFotaStage) this.manager.currentStage).error.toString());
                    this.manager.setFailure(((BaseFotaStage) this.manager.currentStage).error);
                    this.manager.link.finishTransaction("LorvevelFOTA");
                    this.manager.sendAbortCommand((byte) 1);
                    this.manager.stageQueue.clear();
                    return true;
                } catch (Exception e) {
                    this.manager.logger.e(e);
                    return true;
                } finally {
                    if (this.manager.pingLock.isHeldByCurrentThread()) {
                        this.manager.pingLock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Every callbackType takes the same action: with an active stage the matching timer is
     * restarted, and with none nothing happens.
     */
    @Override
    public void onHostScheduleTimeout(TxData txData) {
        switch (this.callbackType) {
            case 0:
            case 1: {
                // With no current stage, no timer is restarted.
                if (this.manager.currentStage != null) {
                    // In long packet mode a timeout restarts the long-packet timer instead of the
                    // per-packet response timer.
                    if (this.manager.longPacketMode) {
                        this.manager.startLongPacketTimer();
                    } else {
                        this.manager.startRespTimer();
                    }
                }
                return;
            }
            default: {
                // Same rule as above for all other callback types.
                if (this.manager.currentStage != null) {
                    if (this.manager.longPacketMode) {
                        this.manager.startLongPacketTimer();
                    } else {
                        this.manager.startRespTimer();
                    }
                }
            }
        }
    }
}
