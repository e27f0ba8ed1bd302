/*
 * Routes each packet from the host link to the response handler that kind selects, casting owner
 * to that handler's manager type and advancing that manager's queue of stages or commands. Most
 * handlers first take a lock on the manager, read the race type from byte 1 and the race ID from
 * bytes 4 and 5, and let notification handlers claim the packet. Only then do they check the
 * packet against the current stage. A matching response stops the response timers and is parsed by
 * the stage. The stage then succeeds and the next one starts, retries, or on failure clears the
 * queue and notifies listeners; the scheduler is unlocked whenever no stage remains. The
 * firmware-update handlers also rebuild the queue from the finished stage's skip type and report
 * progress, failure and completion, while scheduler timeouts restart a timer only for kinds 0 and
 * 1.
 */
package app.fota;

import android.util.Log;

import app.anc.AncListener;
import app.anc.AncManager;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.mmi.MmiListenerManager;
import usertrigger.PermissionCompat;
import base.FotaCommand;
import config.FotaConfig;
import app.fota.race.RaceFotaManager;
import app.fota.race.stage.RaceCommandStage;
import app.fota.race.stage.RaceSkipType;
import stage.BaseFotaStage;
import stage.FotaStage;
import stage.SkipType;
import app.mmi.MmiStage;
import app.mmi.command.BaseRequest;
import listener.ListenerRegistry;
import listener.Mmi158xListenerMgr;
import app.mmi2.MmiManager;
import app.peq.manager.PeqManager;
import app.peq.stage.PeqBaseCommand;
import app.gartevik.DeviceLink;
import app.gartevik.HostCallback;
import app.gartevik.TxData;
import util.ByteUtils;
import lorvevel.fota.LorvevelFotaListener;
import lorvevel.fota.LorvevelFotaManager;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binds one manager in owner to the handler chosen by kind. Every handler casts owner without a
 * type check, so kind and owner's runtime type must agree. Inside a try block a wrong pairing
 * surfaces as a ClassCastException. In handleDeviceSharePacket the cast happens before any try, so
 * the exception propagates to the caller.
 */
public final class HostPacketDispatcher implements HostCallback {

    /**
     * Chooses the branch in both onHostPacketReceived and onHostScheduleTimeout. Values 0 to 8
     * have their own branches; any other value falls to the default branch.
     */
    public final int kind;
    /**
     * The manager whose fields and queues the selected handler reads and mutates. It is set once
     * and never replaced, so one dispatcher serves exactly one manager.
     */
    public final Object owner;

    public HostPacketDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Handles a packet for a LorvevelDeviceSession. It returns false when the packet is not for
     * the current stage, and true when the packet was acted on or dropped: on lock timeout, on
     * exception, as a duplicate, or after a device cancel. Notifications are checked in a fixed
     * order: RHO done first, then the flag filter, then device cancel. Only after that is the
     * packet offered to the current stage.
     */
    private boolean handleFotaPacket(byte[] packet) {
        boolean locked = false;
        try {
            // The untimed tryLock avoids waiting when the lock is free. Otherwise the thread waits
            // up to 5000 ms. If the timed wait is interrupted, the InterruptedException reaches
            // the catch block with locked still false, so finally does not unlock a lock this
            // thread never got.
            if (!((LorvevelDeviceSession) owner).pingLock.tryLock() &&
                    !((LorvevelDeviceSession) owner).pingLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                // A packet that cannot get the lock within 5000 ms is dropped but still reported
                // as handled.
                return true;
            }
            // Set only after acquisition, so the finally block releases the lock exactly when this
            // call holds it.
            locked = true;
            // While a query is in progress every packet is rejected unparsed, and the commit and
            // partner-wait flags are cleared each time. The device-cancel path below is what sets
            // queryInProgress.
            if (((LorvevelDeviceSession) owner).queryInProgress) {
                ((LorvevelDeviceSession) owner).doingCommit = false;
                ((LorvevelDeviceSession) owner).waitingForPartner = false;
                return false;
            }
            // The packet must be at least 6 bytes long. A shorter array throws
            // ArrayIndexOutOfBoundsException, which the catch below logs, returning true.
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];

            // The RHO-done check runs before the flag filter at the 0x10 test, so this
            // notification is processed even when the flag bit is clear.
            if (LorvevelDeviceSession.handleRhoDoneNotify((LorvevelDeviceSession) owner, raceId, packet, raceType)) {
                ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = RHO Done");
                ((LorvevelDeviceSession) owner).stopRetryTimers();
                ((LorvevelDeviceSession) owner).reset();
                // waitingForPartner separates the two cases. If it is set, the RHO was awaited and
                // the update continues. If it is clear, the RHO is unexpected: the failure is
                // recorded as UNEXPECTED_RHO, the pending cancel timer is dropped, and the
                // scheduler is unlocked.
                if (!((LorvevelDeviceSession) owner).waitingForPartner) {
                    ((LorvevelDeviceSession) owner).logger.e("AirohaFotaMgr1568", "error = unexpected RHO; stop FOTA!");
                    ((LorvevelDeviceSession) owner).doingCommit = false;
                    ((LorvevelDeviceSession) owner).waitingForPartner = false;
                    ((LorvevelDeviceSession) owner).notifyAppListnerStatus("unexpected RHO");
                    ((LorvevelDeviceSession) owner).setFailure(FotaResultCode.UNEXPECTED_RHO);
                    // The timer is cancelled and nulled, so it cannot fire against a session that
                    // has already been torn down.
                    if (((LorvevelDeviceSession) owner).cancelTimer != null) {
                        ((LorvevelDeviceSession) owner).cancelTimer.cancel();
                        ((LorvevelDeviceSession) owner).cancelTimer = null;
                        ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = cancel mTimerSendCancelCmd");
                    }
                    ((LorvevelDeviceSession) owner).notifyAppListnerStatus("Stopped unfinished FOTA stages");
                    ((LorvevelDeviceSession) owner).device.unlockScheduler("LorvevelFOTA");
                    // cancelPending keeps a second cancel from being issued while one is already
                    // under way.
                    if (!((LorvevelDeviceSession) owner).cancelPending) {
                        ((LorvevelDeviceSession) owner).cancelFota(((LorvevelDeviceSession) owner).dualMode);
                    }
                    // Returns false even though the session was torn down.
                    return false;
                }
                ((LorvevelDeviceSession) owner).waitingForPartner = false;
                ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = continue FOTA");
                // The expected RHO path hands control to runInBackground after clearing
                // waitingForPartner. Timers and stage state were already reset above.
                LorvevelDeviceSession.runInBackground((LorvevelDeviceSession) owner);
                return true;
            }

            // With FotaConfig.useFlags on, any packet whose first byte lacks bit 0x10 is rejected
            // here, before device-cancel or stage handling. With the setting off, every packet
            // passes.
            if (FotaConfig.useFlags && (packet[0] & 0x10) != 0x10) {
                return false;
            }
            //device cancel
            if (LorvevelDeviceSession.handleDeviceCancel((LorvevelDeviceSession) owner, raceId, packet, raceType)) {
                ((LorvevelDeviceSession) owner).queryInProgress = true;
                ((LorvevelDeviceSession) owner).doingCommit = false;
                ((LorvevelDeviceSession) owner).waitingForPartner = false;
                ((LorvevelDeviceSession) owner).stopRetryTimers();
                ((LorvevelDeviceSession) owner).reset();
                ((LorvevelDeviceSession) owner).device.unlockScheduler("LorvevelFOTA");
                // After a device cancel, queryInProgress makes the check near the top reject every
                // later packet while it stays set. The current stage is left in place, but timers
                // are stopped and the scheduler is unlocked.
                return true;
            }

            // With no current stage there is nothing to match, so the packet goes back unclaimed.
            if (((LorvevelDeviceSession) owner).currentStage == null) {
                ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = mCurrentStage is null");
                return false;
            }
            // The stage decides by race ID and race type whether the packet answers it. A
            // non-matching packet returns false and leaves the timers running.
            if (!((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).isExpectedResponse(raceId, raceType)) {
                return false;
            }

            // When the stage rejects the content, the packet is treated as a duplicate. It is
            // swallowed with true, and timers and state stay as they are.
            if (!((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).handleResponse(raceId, raceType, packet)) {
                ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = may receive duplicate response; just skip it");
                return true;
            }
            // A stage that marks itself stopped gets the same teardown as an unexpected RHO, but
            // no failure state is set. cancelFota is called only when no cancel is already
            // pending.
            if (((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).stopped) {
                ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = " + ((LorvevelDeviceSession) owner).currentStage.getClass().getSimpleName() + " isStopped");
                ((LorvevelDeviceSession) owner).stopRetryTimers();
                ((LorvevelDeviceSession) owner).reset();
                if (((LorvevelDeviceSession) owner).cancelTimer != null) {
                    ((LorvevelDeviceSession) owner).cancelTimer.cancel();
                    ((LorvevelDeviceSession) owner).cancelTimer = null;
                    ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = cancel mTimerSendCancelCmd");
                }
                ((LorvevelDeviceSession) owner).notifyAppListnerStatus("Stopped unfinished FOTA stages");
                ((LorvevelDeviceSession) owner).device.unlockScheduler("LorvevelFOTA");
                if (!((LorvevelDeviceSession) owner).cancelPending) {
                    ((LorvevelDeviceSession) owner).cancelFota(((LorvevelDeviceSession) owner).dualMode);
                }
                // Returns true after the stopped-stage teardown, unlike the unexpected-RHO path,
                // which returns false.
                return true;
            }
            //Get Response, stop timer
            ((LorvevelDeviceSession) owner).stopRetryTimers();
            ((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).processResult();
            //notify progress stage by stage
            if (!((LorvevelDeviceSession) owner).currentStage.isErrorOccurred()) {
                ((LorvevelDeviceSession) owner).notifyProgress(LorvevelDeviceSession.currentRole, ((LorvevelDeviceSession) owner).currentStage, ((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).currentProgress, ((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).totalProgress);
                // Progress has already been reported. A completed stage now resets the session and
                // selects the next stage; an incomplete one goes to actionAfterStageNotCompleted
                // below.
                if (((LorvevelDeviceSession) owner).currentStage.isCompleted()) {
                    ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = Completed: " + ((LorvevelDeviceSession) owner).currentStage.getClass().getSimpleName());
                    ((LorvevelDeviceSession) owner).reset();
                    // The name is taken before currentStage is replaced by the poll, so the
                    // completion message names the stage that just finished.
                    String stageName = ((LorvevelDeviceSession) owner).currentStage.getClass().getSimpleName();
                    // The finished stage's skip type decides whether the remaining queue is
                    // rebuilt before the next poll.
                    SkipType skipType = ((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).getSkipType();
                    LinkedList<FotaStage> skipStages = null;
                    ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "variable = skipType: " + skipType.toString());
                    // Stages to skip are looked up only for a skip type other than None.
                    // skipStages stays null for None, and also when the stage has no list for the
                    // type.
                    if (skipType != SkipType.None) {
                        skipStages = ((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).getStagesToSkip(skipType);
                        if (skipStages != null) {
                            int skipCount = skipStages.size();
                        }
                    }
                    // Only All_stages, Compare_stages, Erase_stages, Program_stages,
                    // CompareErase_stages, Client_Erase_stages,
                    // WritePartnerStateCheckIntegrity_stages and Sinlge_StateUpdate_stages have
                    // case labels here. For any other value, None included, the queue is kept
                    // unchanged. All_stages with no list notifies the listener and keeps the
                    // queue. All_stages with a list regenerates the queue.
                    switch (skipType) {
                        case All_stages:
                            if (skipStages == null) {
                                ((LorvevelDeviceSession) owner).notifyAppListenerInterrupted();
                            } else {
                                ((LorvevelDeviceSession) owner).stageQueue = ((LorvevelDeviceSession) owner).regenerateStageQueue(skipType);
                            }
                            break;
                        // The seven grouped types always regenerate the queue, whether or not a
                        // skip list was found.
                        case Compare_stages:
                        case Erase_stages:
                        case Program_stages:
                        case CompareErase_stages:
                        case Client_Erase_stages:
                        case WritePartnerStateCheckIntegrity_stages:
                            ((LorvevelDeviceSession) owner).stageQueue = ((LorvevelDeviceSession) owner).regenerateStageQueue(skipType);
                            break;
                        // The single state-update type regenerates only when a skip list exists;
                        // otherwise the old queue continues.
                        case Sinlge_StateUpdate_stages:
                            if (skipStages != null) {
                                ((LorvevelDeviceSession) owner).stageQueue = ((LorvevelDeviceSession) owner).regenerateStageQueue(skipType);
                            }
                            break;
                    }
                    ((LorvevelDeviceSession) owner).currentStage = (FotaStage) ((LorvevelDeviceSession) owner).stageQueue.poll();
                    // If the queue was empty, or the regenerated queue is empty, the run is
                    // complete: listeners get the completion message and stageRunning is cleared.
                    // Either way the scheduler is unlocked afterwards.
                    if (((LorvevelDeviceSession) owner).currentStage != null) {
                        ((LorvevelDeviceSession) owner).notifyAppListnerStatus("Started: " + ((LorvevelDeviceSession) owner).currentStage.getClass().getSimpleName());
                        ((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).start();
                    } else {
                        // For example, if the finished stage's class is named Foo, listeners
                        // receive "Completed:Foo".
                        LorvevelDeviceSession.notifyAppListenerCompleted((LorvevelDeviceSession) owner, "Completed:" + stageName);
                        ((LorvevelDeviceSession) owner).stageRunning = false;
                    }
                    ((LorvevelDeviceSession) owner).device.unlockScheduler("LorvevelFOTA");
                    return true;
                }
                // An incomplete stage stays current and actionAfterStageNotCompleted decides the
                // next step from the race type. Neither the scheduler unlock nor the stage reset
                // happens on this path.
                LorvevelDeviceSession.actionAfterStageNotCompleted((LorvevelDeviceSession) owner, raceType);
                return true;
            }
            ((LorvevelDeviceSession) owner).logger.d("AirohaFotaMgr1568", "state = mCurrentStage isErrorOccurred");
            ((LorvevelDeviceSession) owner).reset();
            ((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).stop();
            ((LorvevelDeviceSession) owner).notifyAppListnerStatus(((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).error.toString());
            ((LorvevelDeviceSession) owner).setFailure(((BaseFotaStage) ((LorvevelDeviceSession) owner).currentStage).error);
            ((LorvevelDeviceSession) owner).device.unlockScheduler("LorvevelFOTA");
            ((LorvevelDeviceSession) owner).sendAbortCommand((byte) (1));
            ((LorvevelDeviceSession) owner).stageQueue.clear();
            // Reaching here means processResult flagged an error. The stage is stopped, and its
            // error is both reported as status and recorded as the failure. The scheduler is
            // unlocked and an abort with reason 1 is sent. The queue is then cleared, so no queued
            // stage runs later.
            return true;
        } catch (Exception e) {
            ((LorvevelDeviceSession) owner).logger.e(e);
            // Any exception, including a failed lock wait or a short packet, is logged and
            // reported as handled.
            return true;
        } finally {
            // The lock is released only if this call acquired it.
            if (locked) {
                ((LorvevelDeviceSession) owner).pingLock.unlock();
            }
        }
    }

    /**
     * Same flow as handleFotaPacket, for a FotaManager2 owner. Two things differ. Every RHO-done
     * notification is treated as unexpected, since there is no partner-wait branch. Cancels are
     * guarded by paused and take rebootAfterCancel.
     */
    private boolean handleFotaRelayPacket(byte[] packet) {
        boolean locked = false;
        try {
            if (!((FotaManager2) owner).pingLock.tryLock() &&
                    !((FotaManager2) owner).pingLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                // Lock timeout drops the packet as handled, as in the other handlers.
                return true;
            }
            locked = true;
            // While queryStarted is set, every packet is rejected. Only isDoingCommit is cleared
            // here, since this manager keeps no partner-wait flag.
            if (((FotaManager2) owner).queryStarted) {
                ((FotaManager2) owner).isDoingCommit = false;
                return false;
            }
            // Needs at least 6 bytes. A shorter packet throws, and the catch returns true.
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];

            // An RHO-done notification always fails the run with UNEXPECTED_RHO and tears down
            // timers. The check runs before the flag filter.
            if (FotaManager2.handleRhoDone((FotaManager2) owner, raceId, packet, raceType)) {
                ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = RHO Done");
                ((FotaManager2) owner).cancelRespTimers();
                ((FotaManager2) owner).reset();
                ((FotaManager2) owner).logger.e("AirohaFotaMgr1568Relay", "error = unexpected RHO; stop FOTA!");
                ((FotaManager2) owner).isDoingCommit = false;
                ((FotaManager2) owner).notifyAppListenerStatus("unexpected RHO");
                ((FotaManager2) owner).setFailure(FotaResultCode.UNEXPECTED_RHO);
                // The pending cancel timer is dropped so it cannot fire after teardown.
                if (((FotaManager2) owner).cancelTimer != null) {
                    ((FotaManager2) owner).cancelTimer.cancel();
                    ((FotaManager2) owner).cancelTimer = null;
                    ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = cancel mTimerSendCancelCmd");
                }
                ((FotaManager2) owner).notifyAppListenerStatus("Stopped unfinished FOTA stages");
                ((FotaManager2) owner).deviceConnection.unlockScheduler("LorvevelFOTA");
                // When paused is set no cancel is issued. Otherwise cancelFota runs with the
                // rebootAfterCancel setting.
                if (!((FotaManager2) owner).paused) {
                    ((FotaManager2) owner).cancelFota(((FotaManager2) owner).rebootAfterCancel);
                }
                // Returns false after the RHO teardown.
                return false;
            }

            // Same flag filter as in handleFotaPacket: with FotaConfig.useFlags on, bit 0x10 of
            // byte 0 must be set.
            if (FotaConfig.useFlags && (packet[0] & 0x10) != 0x10) {
                return false;
            }
            //device cancel
            if (FotaManager2.handleDeviceCancel((FotaManager2) owner, raceId, packet, raceType)) {
                ((FotaManager2) owner).queryStarted = true;
                ((FotaManager2) owner).isDoingCommit = false;
                ((FotaManager2) owner).cancelRespTimers();
                ((FotaManager2) owner).reset();
                ((FotaManager2) owner).deviceConnection.unlockScheduler("LorvevelFOTA");
                // After a device cancel, queryStarted makes the check near the top reject later
                // packets while it stays set.
                return true;
            }

            // No current stage leaves the packet unclaimed.
            if (((FotaManager2) owner).currentStage == null) {
                ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage is null");
                return false;
            }
            // A non-matching ID or type returns false without touching timers.
            if (!((BaseFotaStage) ((FotaManager2) owner).currentStage).isExpectedResponse(raceId, raceType)) {
                return false;
            }

            // A rejected response is treated as a duplicate and swallowed with true.
            if (!((BaseFotaStage) ((FotaManager2) owner).currentStage).handleResponse(raceId, raceType, packet)) {
                ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = may receive duplicate response; just skip it");
                return true;
            }
            // A stopped stage is torn down without a failure state; cancelFota runs only when no
            // cancel is pending.
            if (((BaseFotaStage) ((FotaManager2) owner).currentStage).stopped) {
                ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = " + ((FotaManager2) owner).currentStage.getClass().getSimpleName() + " isStopped");
                ((FotaManager2) owner).cancelRespTimers();
                ((FotaManager2) owner).reset();
                if (((FotaManager2) owner).cancelTimer != null) {
                    ((FotaManager2) owner).cancelTimer.cancel();
                    ((FotaManager2) owner).cancelTimer = null;
                    ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = cancel mTimerSendCancelCmd");
                }
                ((FotaManager2) owner).notifyAppListenerStatus("Stopped unfinished FOTA stages");
                ((FotaManager2) owner).deviceConnection.unlockScheduler("LorvevelFOTA");
                if (!((FotaManager2) owner).paused) {
                    ((FotaManager2) owner).cancelFota(((FotaManager2) owner).rebootAfterCancel);
                }
                // The stopped-stage teardown returns true.
                return true;
            }
            //Get Response, stop timer
            ((FotaManager2) owner).cancelRespTimers();

            ((BaseFotaStage) ((FotaManager2) owner).currentStage).processResult();
            //notify progress stage by stage
            if (!((FotaManager2) owner).currentStage.isErrorOccurred()) {
                ((FotaManager2) owner).notifyStageProgress(FotaManager2.currentRole, ((FotaManager2) owner).currentStage, ((BaseFotaStage) ((FotaManager2) owner).currentStage).currentProgress, ((BaseFotaStage) ((FotaManager2) owner).currentStage).totalProgress);
                // A completed stage resets the manager and picks the next stage. Progress was
                // already reported for both outcomes.
                if (((FotaManager2) owner).currentStage.isCompleted()) {
                    ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = Completed: " + ((FotaManager2) owner).currentStage.getClass().getSimpleName());
                    ((FotaManager2) owner).reset();
                    // Captured before currentStage is overwritten, for the completion message.
                    String stageName = ((FotaManager2) owner).currentStage.getClass().getSimpleName();
                    // The finished stage's skip type decides whether the queue is rebuilt with
                    // regenStageQueue.
                    SkipType skipType = ((BaseFotaStage) ((FotaManager2) owner).currentStage).getSkipType();
                    LinkedList<FotaStage> skipStages = null;
                    ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "variable = skipType: " + skipType.toString());
                    // skipStages stays null for None, or when the stage has no list for the type.
                    if (skipType != SkipType.None) {
                        skipStages = ((BaseFotaStage) ((FotaManager2) owner).currentStage).getStagesToSkip(skipType);
                        if (skipStages != null) {
                            int skipCount = skipStages.size();
                        }
                    }
                    // Same rules as the switch in handleFotaPacket. All_stages without a list
                    // calls notifyInterrupted and keeps the queue. The grouped types always
                    // rebuild. The single state-update type rebuilds only with a list. Types
                    // without a case label keep the queue.
                    switch (skipType) {
                        case All_stages:
                            if (skipStages == null) {
                                ((FotaManager2) owner).notifyInterrupted();
                            } else {
                                ((FotaManager2) owner).stageQueue = ((FotaManager2) owner).regenStageQueue(skipType);
                            }
                            break;
                        case Compare_stages:
                        case Erase_stages:
                        case Program_stages:
                        case CompareErase_stages:
                        case Client_Erase_stages:
                        case WritePartnerStateCheckIntegrity_stages:
                            ((FotaManager2) owner).stageQueue = ((FotaManager2) owner).regenStageQueue(skipType);
                            break;
                        case Sinlge_StateUpdate_stages:
                            if (skipStages != null) {
                                ((FotaManager2) owner).stageQueue = ((FotaManager2) owner).regenStageQueue(skipType);
                            }
                            break;
                    }
                    ((FotaManager2) owner).currentStage = (FotaStage) ((FotaManager2) owner).stageQueue.poll();
                    // An empty queue ends the run: notifyAppCompleted is called and running is
                    // cleared. The scheduler is unlocked in both branches.
                    if (((FotaManager2) owner).currentStage != null) {
                        ((FotaManager2) owner).notifyAppListenerStatus("Started: " + ((FotaManager2) owner).currentStage.getClass().getSimpleName());
                        ((BaseFotaStage) ((FotaManager2) owner).currentStage).start();
                    } else {
                        // The message is "Completed:" followed by the finished stage's simple
                        // class name.
                        FotaManager2.notifyAppCompleted((FotaManager2) owner, "Completed:" + stageName);
                        ((FotaManager2) owner).running = false;
                    }
                    ((FotaManager2) owner).deviceConnection.unlockScheduler("LorvevelFOTA");
                    return true;
                }
                // An incomplete stage stays current and the manager decides the follow-up from the
                // race type.
                FotaManager2.actionAfterStageNotCompleted((FotaManager2) owner, raceType);
                return true;
            }

            ((FotaManager2) owner).logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage isErrorOccurred");
            ((FotaManager2) owner).reset();
            ((BaseFotaStage) ((FotaManager2) owner).currentStage).stop();
            ((FotaManager2) owner).notifyAppListenerStatus(((BaseFotaStage) ((FotaManager2) owner).currentStage).error.toString());
            ((FotaManager2) owner).setFailure(((BaseFotaStage) ((FotaManager2) owner).currentStage).error);
            ((FotaManager2) owner).deviceConnection.unlockScheduler("LorvevelFOTA");
            ((FotaManager2) owner).sendCancelCmd((byte) (1));
            ((FotaManager2) owner).stageQueue.clear();
            // Error path: the stage is stopped, the error is reported and stored, the scheduler is
            // unlocked, a cancel with reason 1 is sent, and the queue is cleared so nothing
            // further runs.
            return true;
        } catch (Exception e) {
            ((FotaManager2) owner).logger.e(e);
            // Exceptions are logged and the packet is reported as handled.
            return true;
        } finally {
            // The lock is released only when acquired here.
            if (locked) {
                ((FotaManager2) owner).pingLock.unlock();
            }
        }
    }

    /**
     * Handles MMI responses for a LorvevelMmiConnector whose current stage is an app.mmi.MmiStage.
     * Notifications are offered first. A matching response then either succeeds, retries, stops
     * the queue, or simply moves on to the next stage.
     */
    private boolean handleMmiPacket(byte[] packet) {
        boolean locked = false;
        try {
            // queueLock is cast to ReentrantLock. It is tried once without waiting, then for up to
            // 5000 ms.
            if (!((ReentrantLock) ((LorvevelMmiConnector) owner).queueLock).tryLock() &&
                    !((ReentrantLock) ((LorvevelMmiConnector) owner).queueLock).tryLock(5000, TimeUnit.MILLISECONDS)) {
                // Lock timeout drops the packet as handled.
                return true;
            }
            locked = true;
            // Needs at least 6 bytes; otherwise the catch returns true.
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];
            // Audio path and status update notifications are consumed here and never reach the
            // stage. The || stops at the first handler that claims the packet.
            if (LorvevelMmiConnector.handleAudioPathNotify((LorvevelMmiConnector) owner, raceId, packet, raceType) ||
                    LorvevelMmiConnector.handleStatusUpdateNotify((LorvevelMmiConnector) owner, raceId, packet)) {
                return true;
            }
            //RHO_Done_Notify packet
            if (LorvevelMmiConnector.handleRhoDoneNotify((LorvevelMmiConnector) owner, raceId, packet, raceType)) {
                ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "RHO Done");
                // An RHO-done packet is logged and returned as unclaimed, without touching the
                // stage or its timers.
                return false;
            }

            // The partner notification handler sees every remaining packet. Its result is ignored,
            // so processing continues to the stage.
            LorvevelMmiConnector.handlePartnerNotify((LorvevelMmiConnector) owner, raceId, packet, raceType);

            // The cast requires currentStage to be an app.mmi.MmiStage; any other type throws into
            // the catch.
            MmiStage stage = (MmiStage) ((LorvevelMmiConnector) owner).currentStage;
            // Without a current stage the packet is returned unclaimed.
            if (stage == null) {
                return false;
            }
            // A stage that is not waiting for a response ignores the packet, even if the packet
            // matches.
            if (!stage.awaitingResponse) {
                ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "mIsWaitingResp == false");
                return false;
            }
            ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "packet: " + ByteUtils.toHexString("", packet));
            // The stage compares race ID, type and content.
            if (!stage.matchesResponse(raceId, raceType, packet)) {
                ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "not the expected race ID or Type");
                return false;
            }
            ((LorvevelMmiConnector) owner).stopRspTimer();
            // The response timer is stopped before parsing. If parsing leaves the stage neither
            // done nor able to retry, the queue may still advance below.
            stage.handleResponse(raceId, packet, raceType);
            // On success every registered listener gets the stage's name, and control falls
            // through to poll the next stage.
            if (stage.done) {
                for (MmiListener listener : ((MmiListenerManager) ((LorvevelMmiConnector) owner).device).listeners.values()) {
                    if (listener != null) {
                        listener.OnRespSuccess(stage.name);
                    }
                }
            } else if (stage.retry()) {
                // A retry keeps the same stage current. The stage's retry call resends, and this
                // returns without polling the queue.
                return true;
            } else if (((LorvevelMmiConnector) owner).initialized || stage.requiresAck) {
                ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "stop when fail");
                ((LorvevelMmiConnector) owner).connectionState = 2000;
                // A failure stops the whole queue only when the connector is initialized or the
                // stage has requiresAck. The name is saved before currentStage is cleared, so
                // listeners get the failed stage's name.
                String stageTag = stage.name;
                // The queue is cleared under the connector's monitor, so a concurrent enqueue
                // synchronised on the same object cannot interleave with the clear.
                synchronized (((LorvevelMmiConnector) owner)) {
                    if (((LorvevelMmiConnector) owner).queue != null) {
                        ((LorvevelMmiConnector) owner).queue.clear();
                    }
                }
                ((LorvevelMmiConnector) owner).currentStage = null;
                ((DeviceLink) ((LorvevelMmiConnector) owner).connector).unlockScheduler("LorvevelMMI");
                ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "gLorvevelMmiListenerMgr.onStopped()");
                ((MmiListenerManager) ((LorvevelMmiConnector) owner).device).notifyStopped(stageTag);
                return true;
            }
            ((LorvevelMmiConnector) owner).currentStage = (MmiStage) ((LorvevelMmiConnector) owner).queue.poll();
            // An empty queue releases the scheduler; otherwise the new stage is started and the
            // scheduler stays locked for it.
            if (((LorvevelMmiConnector) owner).currentStage != null) {
                ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "mCurrentStage = " + ((MmiStage) ((LorvevelMmiConnector) owner).currentStage).name);
                ((MmiStage) ((LorvevelMmiConnector) owner).currentStage).start();
            } else {
                ((LorvevelMmiConnector) owner).logger.d("LorvevelMmiMgr", "mCurrentStage == null");
                ((DeviceLink) ((LorvevelMmiConnector) owner).connector).unlockScheduler("LorvevelMMI");
            }
            // Every packet that reached the stage is reported as handled.
            return true;
        } catch (Exception e) {
            ((LorvevelMmiConnector) owner).logger.e(e);
            // Exceptions are logged and treated as handled.
            return true;
        } finally {
            // The lock is released only when acquired.
            if (locked) {
                ((ReentrantLock) ((LorvevelMmiConnector) owner).queueLock).unlock();
            }
        }
    }

    /**
     * Handles ANC responses for an AncManager with the same shape as handleMmiPacket. A failure
     * that cannot retry stops the queue only while isBusy is set. Otherwise the queue advances
     * past the failed stage.
     */
    private boolean handleAncPacket(byte[] packet) {
        boolean locked = false;
        try {
            // queueLock is tried once immediately, then for up to 5000 ms.
            if (!((AncManager) owner).queueLock.tryLock() &&
                    !((AncManager) owner).queueLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                // Lock timeout drops the packet as handled.
                return true;
            }
            locked = true;
            // Needs at least 6 bytes; a shorter array ends in the catch.
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];
            // Notifications claimed by parseNotify are consumed here and never reach the stage.
            if (AncManager.parseNotify((AncManager) owner, raceId, packet)) {
                return true;
            }
            // findPartner sees every remaining packet. Its result is ignored.
            AncManager.findPartner((AncManager) owner, raceId, packet, raceType);

            // No current stage means the packet is unclaimed.
            if (((AncManager) owner).currentStage == null) {
                return false;
            }
            // A stage not waiting for a response ignores the packet.
            if (!((AncManager) owner).currentStage.awaitingResponse) {
                ((AncManager) owner).logger.d("LorvevelAncMgr", "mIsWaitingResp == false");
                return false;
            }
            ((AncManager) owner).logger.d("LorvevelAncMgr", "packet: " + ByteUtils.toHexString("", packet));
            // The stage checks race ID, type and content before the timer is stopped.
            if (!((AncManager) owner).currentStage.isResponseMatch(raceId, raceType, packet)) {
                ((AncManager) owner).logger.d("LorvevelAncMgr", "not the expected race ID or Type");
                return false;
            }
            ((AncManager) owner).stopRspTimer();
            ((AncManager) owner).currentStage.onPacketReceived(raceId, packet, raceType);
            // On success every non-null listener gets the stage's tag, then the next stage is
            // polled.
            if (((AncManager) owner).currentStage.responseSuccess) {
                for (AncListener listener : ((AncManager) owner).listenerMgr.listeners.values()) {
                    if (listener != null) {
                        listener.OnRespSuccess(((AncManager) owner).currentStage.tag);
                    }
                }
            } else if (((AncManager) owner).currentStage.retry()) {
                // A retry keeps the stage current and skips the queue advance.
                return true;
            } else if (((AncManager) owner).isBusy) {
                ((AncManager) owner).logger.d("LorvevelAncMgr", "stop when fail");
                ((AncManager) owner).timeoutMs = 2000;
                // The tag is saved before currentStage is nulled, so notifyStopped reports the
                // failed stage.
                String stageTag = ((AncManager) owner).currentStage.tag;
                // The clear runs under the manager's monitor, against concurrent queue changes
                // synchronised on the same object.
                synchronized (((AncManager) owner)) {
                    if (((AncManager) owner).stageQueue != null) {
                        ((AncManager) owner).stageQueue.clear();
                    }
                }
                ((AncManager) owner).currentStage = null;
                ((AncManager) owner).connection.unlockScheduler("LorvevelANC");
                ((AncManager) owner).logger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onStopped()");
                ((AncManager) owner).listenerMgr.notifyStopped(stageTag);
                // After stopping the queue the scheduler is released and listeners are told; the
                // packet counts as handled.
                return true;
            }
            ((AncManager) owner).currentStage = ((AncManager) owner).stageQueue.poll();
            // startSending begins the new stage. An empty queue instead releases the scheduler.
            if (((AncManager) owner).currentStage != null) {
                ((AncManager) owner).logger.d("LorvevelAncMgr", "mCurrentStage = " + ((AncManager) owner).currentStage.tag);
                ((AncManager) owner).currentStage.startSending();
            } else {
                ((AncManager) owner).logger.d("LorvevelAncMgr", "mCurrentStage == null");
                ((AncManager) owner).connection.unlockScheduler("LorvevelANC");
            }
            // Any packet that got this far is reported as handled.
            return true;
        } catch (Exception e) {
            ((AncManager) owner).logger.e(e);
            // Exceptions are logged and treated as handled.
            return true;
        } finally {
            // The lock is released only if acquired here.
            if (locked) {
                ((AncManager) owner).queueLock.unlock();
            }
        }
    }

    /**
     * Handles MMI packets for an MmiManager using currentLegacyStage. It runs inside a plain
     * synchronized block on stageQueue, which waits with no timeout. A share-mode notification is
     * recognised first by fixed type and ID; status notifications next. Only then are responses
     * for the legacy request handled.
     */
    private boolean handleDeviceSharePacket(byte[] packet) {
        // The race ID and type are read inside the monitor. A packet shorter than 6 bytes throws
        // out of this method, since there is no catch here.
        synchronized (((MmiManager) owner).stageQueue) {
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];
            // The share-mode notification needs race type 93, race ID 5121 and at least 7 bytes. A
            // 7- or 8-byte packet of this kind is logged but delivers nothing. Only when byte 7 is
            // 0 and byte 8 exists is byte 8 passed to listeners as the share mode.
            if (raceType == 93 && raceId == 5121 && packet.length >= 7) {
                ((MmiManager) owner).logger.d("LorvevelMmiMgr", "isDeviceShareModeNotify");
                if (packet.length > 8 && packet[7] == 0) {
                    byte shareMode = packet[8];
                    ((app.mmi2.MmiListenerManager) ((MmiManager) owner).listenerRegistry).notifyShareModeState(shareMode);
                }
            } else if (!MmiManager.handleStatusNotify((MmiManager) owner, raceId, packet)) {
                BaseRequest request = (BaseRequest) ((MmiManager) owner).currentLegacyStage;
                // With no legacy request, the packet goes to handlePartnerResponse and is returned
                // unclaimed.
                if (request == null) {
                    MmiManager.handlePartnerResponse((MmiManager) owner, raceId, packet);
                    return false;
                }
                // A request not waiting for a response ignores the packet.
                if (!request.awaitingResponse) {
                    ((MmiManager) owner).logger.d("LorvevelMmiMgr", "mIsWaitingResp == false");
                    return false;
                }
                // The request checks race ID, type and content.
                if (!request.isExpectedResponse(raceId, raceType, packet)) {
                    ((MmiManager) owner).logger.d("LorvevelMmiMgr", "not the expected race ID or Type");
                    return false;
                }
                ((MmiManager) owner).stopRspTimer();
                // The response timer is stopped before the request parses the packet.
                request.handleResponse(raceId, packet, raceType);
                // Success notifies listeners with the request's tag, then falls through to poll
                // the next request.
                if (request.isRespSuccess) {
                    ((app.mmi2.MmiListenerManager) ((MmiManager) owner).listenerRegistry).notifyResponseSuccess(request.tag);
                } else if (request.retry()) {
                    // A retry keeps the request current without polling.
                    return true;
                } else if (((MmiManager) owner).stageRunning || request.stopOnFail) {
                    ((MmiManager) owner).logger.d("LorvevelMmiMgr", "stop when fail");
                    ((MmiManager) owner).rspTimeout = 2000;
                    // Unlike the other MMI handlers, currentLegacyStage is cleared before the
                    // queue. The listener is also told before the scheduler is unlocked.
                    String stageTag = request.tag;
                    ((MmiManager) owner).currentLegacyStage = null;
                    // This monitor is taken while already holding stageQueue's monitor, so this
                    // path locks stageQueue first, then the manager.
                    synchronized (((MmiManager) owner)) {
                        if (((MmiManager) owner).stageQueue != null) {
                            ((MmiManager) owner).stageQueue.clear();
                        }
                    }
                    ((app.mmi2.MmiListenerManager) ((MmiManager) owner).listenerRegistry).notifyStopped(stageTag);
                    ((MmiManager) owner).transport.unlockScheduler("LorvevelMMI");
                    return true;
                }
                ((MmiManager) owner).currentLegacyStage = (BaseRequest) ((MmiManager) owner).stageQueue.poll();
                // The next request starts; an empty queue releases the scheduler.
                if (((MmiManager) owner).currentLegacyStage != null) {
                    ((MmiManager) owner).logger.d("LorvevelMmiMgr", "mCurrentStage = " + ((BaseRequest) ((MmiManager) owner).currentLegacyStage).tag);
                    ((BaseRequest) ((MmiManager) owner).currentLegacyStage).start();
                } else {
                    ((MmiManager) owner).logger.d("LorvevelMmiMgr", "mCurrentStage == null");
                    ((MmiManager) owner).transport.unlockScheduler("LorvevelMMI");
                }
            }
            // Notifications and matched responses both end here as handled.
            return true;
        }
    }

    /**
     * Handles MMI packets for an MmiManager whose current stage is an app.mmi3.MmiStage. The lock
     * is stageLock. The stage is matched inline on its expectedSeq and expectedId fields. The
     * queue is stopped on failure only while stageRunning is set.
     */
    private boolean handleMmiPacket1568(byte[] packet) {
        boolean locked = false;
        try {
            // stageLock is cast to ReentrantLock, tried at once, then for up to 5000 ms.
            if (!((ReentrantLock) ((MmiManager) owner).stageLock).tryLock() &&
                    !((ReentrantLock) ((MmiManager) owner).stageLock).tryLock(5000, TimeUnit.MILLISECONDS)) {
                // Lock timeout drops the packet as handled.
                return true;
            }
            locked = true;
            // Needs at least 6 bytes; the catch handles shorter packets.
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];
            // Share-mode and app-common notifications are consumed first, in that order.
            if (MmiManager.handleShareModeNotify((MmiManager) owner, raceId, packet, raceType) ||
                    MmiManager.handleAppCommonNotify((MmiManager) owner, raceId, packet)) {
                return true;
            }
            // handlePartnerLookup sees every remaining packet. Its result is ignored.
            MmiManager.handlePartnerLookup((MmiManager) owner, raceId, packet, raceType);

            app.mmi3.MmiStage stage = (app.mmi3.MmiStage) ((MmiManager) owner).currentStage;
            // No current stage leaves the packet unclaimed.
            if (stage == null) {
                return false;
            }
            // A stage not awaiting a response ignores the packet.
            if (!stage.awaitingResponse) {
                ((MmiManager) owner).logger.d("AirohaMmiMgr1568", "mIsWaitingResp == false");
                return false;
            }
            ((MmiManager) owner).logger.d("AirohaMmiMgr1568", "packet: " + ByteUtils.toHexString("", packet));
            // a response matches when both race type and race ID are the expected ones
            boolean expected = false;
            // An exception while reading the expected fields is logged by the stage and leaves
            // expected false, so the packet is rejected.
            try {
                expected = raceType == stage.expectedSeq && raceId == stage.expectedId;
            } catch (Exception e) {
                stage.logger.e(e);
            }
            // For example, a stage expecting type 0x5B and ID 0x0D00 rejects a packet with the
            // right type but ID 0x0D01.
            if (!expected) {
                ((MmiManager) owner).logger.d("AirohaMmiMgr1568", "not the expected race ID or Type");
                return false;
            }
            ((MmiManager) owner).stopRspTimer();
            // The response timer was stopped just above; the stage now parses the payload.
            stage.handleResponse(raceId, packet, raceType);
            // Success notifies each listener in the ListenerRegistry with the stage's tag, then
            // the next stage is polled.
            if (stage.respSuccess) {
                for (listener.MmiListener listener : ((ListenerRegistry) ((MmiManager) owner).listenerRegistry).listeners.values()) {
                    if (listener != null) {
                        listener.OnRespSuccess(stage.tag);
                    }
                }
            } else if (stage.retry()) {
                // A retry leaves the stage current.
                return true;
            } else if (((MmiManager) owner).stageRunning) {
                ((MmiManager) owner).logger.d("AirohaMmiMgr1568", "stop when fail");
                ((MmiManager) owner).rspTimeout = 2000;
                // Saved before currentStage is nulled, so the stop notification names the failed
                // stage.
                String stageTag = stage.tag;
                // The queue is cleared under the manager's monitor.
                synchronized (((MmiManager) owner)) {
                    if (((MmiManager) owner).stageQueue != null) {
                        ((MmiManager) owner).stageQueue.clear();
                    }
                }
                ((MmiManager) owner).currentStage = null;
                ((MmiManager) owner).transport.unlockScheduler("AirohaMMI1568");
                ((MmiManager) owner).logger.d("AirohaMmiMgr1568", "gLorvevelMmiListenerMgr.onStopped()");
                ((ListenerRegistry) ((MmiManager) owner).listenerRegistry).notifyStopped(stageTag);
                // The scheduler is released and listeners are told the queue stopped.
                return true;
            }
            ((MmiManager) owner).currentStage = (app.mmi3.MmiStage) ((MmiManager) owner).stageQueue.poll();
            // The new stage is started with prefetch; an empty queue releases the scheduler under
            // this handler's own tag.
            if (((MmiManager) owner).currentStage != null) {
                ((MmiManager) owner).logger.d("AirohaMmiMgr1568", "mCurrentStage = " + ((app.mmi3.MmiStage) ((MmiManager) owner).currentStage).tag);
                ((app.mmi3.MmiStage) ((MmiManager) owner).currentStage).prefetch();
            } else {
                ((MmiManager) owner).logger.d("AirohaMmiMgr1568", "mCurrentStage == null");
                ((MmiManager) owner).transport.unlockScheduler("AirohaMMI1568");
            }
            // All packets that reached the stage count as handled.
            return true;
        } catch (Exception e) {
            ((MmiManager) owner).logger.e(e);
            // Exceptions are logged and treated as handled.
            return true;
        } finally {
            // The lock is released only when acquired.
            if (locked) {
                ((ReentrantLock) ((MmiManager) owner).stageLock).unlock();
            }
        }
    }

    /**
     * Handles MMI packets for a LorvevelMmiConnector whose current stage is an
     * app.mmi.stage.MmiStage. Entry is logged before the lock is taken. timerStarted serves as the
     * stage's waiting flag. The queue is stopped on failure only while initialized is set.
     */
    private boolean handleMmiPacket158x(byte[] packet) {
        ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "onHostPacketReceived");
        boolean locked = false;
        try {
            // queueLock is tried at once, then for up to 5000 ms.
            if (!((ReentrantLock) ((LorvevelMmiConnector) owner).queueLock).tryLock() &&
                    !((ReentrantLock) ((LorvevelMmiConnector) owner).queueLock).tryLock(5000, TimeUnit.MILLISECONDS)) {
                // Lock timeout drops the packet as handled.
                return true;
            }
            locked = true;
            // Needs at least 6 bytes; shorter packets end in the catch.
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];
            // Custom, share-mode and app-common notifications are tried in that order; the first
            // that claims the packet ends processing.
            if (LorvevelMmiConnector.handleCustomNotify((LorvevelMmiConnector) owner, raceId, packet, raceType) ||
                    LorvevelMmiConnector.handleShareModeNotify((LorvevelMmiConnector) owner, raceId, packet, raceType) ||
                    LorvevelMmiConnector.handleAppCommonNotify((LorvevelMmiConnector) owner, raceId, packet)) {
                return true;
            }
            // handlePartnerNotify158x sees every remaining packet. Its result is ignored.
            LorvevelMmiConnector.handlePartnerNotify158x((LorvevelMmiConnector) owner, raceId, packet, raceType);

            app.mmi.stage.MmiStage stage = (app.mmi.stage.MmiStage) ((LorvevelMmiConnector) owner).currentStage;
            // No current stage leaves the packet unclaimed.
            if (stage == null) {
                return false;
            }
            // A stage whose timer was never started is not waiting, so the packet is ignored.
            if (!stage.timerStarted) {
                ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "mIsWaitingResp == false");
                return false;
            }
            ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "packet: " + ByteUtils.toHexString("", packet));
            // The stage checks race ID, type and content.
            if (!stage.isResponseMatch(raceId, raceType, packet)) {
                ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "not the expected race ID or Type");
                return false;
            }
            ((LorvevelMmiConnector) owner).stopRspTimer();
            // The response timer is stopped before onRxPacket parses the payload.
            stage.onRxPacket(raceId, packet, raceType);
            // Success notifies through Mmi158xListenerMgr with the stage's log tag, then the next
            // stage is polled.
            if (stage.respSuccess) {
                ((Mmi158xListenerMgr) ((LorvevelMmiConnector) owner).device).notifyRespSuccess(stage.logTag);
            } else if (stage.retry()) {
                // A retry keeps the stage current.
                return true;
            } else if (((LorvevelMmiConnector) owner).initialized) {
                ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "stop when fail");
                ((LorvevelMmiConnector) owner).connectionState = 2000;
                // Saved before currentStage is nulled, for the stop notification.
                String stageTag = stage.logTag;
                // The queue is cleared under the connector's monitor.
                synchronized (((LorvevelMmiConnector) owner)) {
                    if (((LorvevelMmiConnector) owner).queue != null) {
                        ((LorvevelMmiConnector) owner).queue.clear();
                    }
                }
                ((LorvevelMmiConnector) owner).currentStage = null;
                ((DeviceLink) ((LorvevelMmiConnector) owner).connector).unlockScheduler("AirohaMMI158x");
                ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "gLorvevelMmiListenerMgr.onStopped()");
                ((Mmi158xListenerMgr) ((LorvevelMmiConnector) owner).device).notifyStopped(stageTag);
                // The scheduler is released under this handler's tag and listeners are notified.
                return true;
            }
            ((LorvevelMmiConnector) owner).currentStage = (app.mmi.stage.MmiStage) ((LorvevelMmiConnector) owner).queue.poll();
            // initQueue starts the new stage; an empty queue releases the scheduler.
            if (((LorvevelMmiConnector) owner).currentStage != null) {
                ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "mCurrentStage = " + ((app.mmi.stage.MmiStage) ((LorvevelMmiConnector) owner).currentStage).logTag);
                ((app.mmi.stage.MmiStage) ((LorvevelMmiConnector) owner).currentStage).initQueue();
            } else {
                ((LorvevelMmiConnector) owner).logger.d("AirohaMmiMgr158x", "mCurrentStage == null");
                ((DeviceLink) ((LorvevelMmiConnector) owner).connector).unlockScheduler("AirohaMMI158x");
            }
            // Every packet that reached the stage counts as handled.
            return true;
        } catch (Exception e) {
            ((LorvevelMmiConnector) owner).logger.e(e);
            // Exceptions are logged and treated as handled.
            return true;
        } finally {
            // The lock is released only if acquired.
            if (locked) {
                ((ReentrantLock) ((LorvevelMmiConnector) owner).queueLock).unlock();
            }
        }
    }

    /**
     * Handles firmware-update responses for a RaceFotaManager, which keeps its stage queue,
     * progress and listeners. An RHO-done flag gates all processing. A matching success advances
     * or rebuilds the queue, and a skipped stage is reported as a failure with an abort.
     */
    private boolean handleRaceFotaPacket(byte[] packet) {
        boolean locked = false;
        try {
            // fotaLock is tried at once, then for up to 5000 ms.
            if (!((RaceFotaManager) owner).fotaLock.tryLock() &&
                    !((RaceFotaManager) owner).fotaLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                // Lock timeout drops the packet as handled.
                return true;
            }
            locked = true;
            // Once rhoDone is set, every packet is rejected unparsed. The partner, cancel and
            // query flags are cleared again each time.
            if (((RaceFotaManager) owner).rhoDone) {
                ((RaceFotaManager) owner).waitingForPartner = false;
                ((RaceFotaManager) owner).cancelPending = false;
                ((RaceFotaManager) owner).queryInProgress = false;
                return false;
            }
            // Needs at least 6 bytes; shorter packets end in the catch.
            int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
            byte raceType = packet[1];

            // On RHO done, rhoDone is set and the role state is reset before resumeStage. The
            // check near the top then rejects later packets while rhoDone stays set.
            if (RaceFotaManager.handleRhoDoneNotify((RaceFotaManager) owner, raceId, packet, raceType)) {
                ((RaceFotaManager) owner).rhoDone = true;
                ((RaceFotaManager) owner).waitingForPartner = false;
                ((RaceFotaManager) owner).cancelPending = false;
                ((RaceFotaManager) owner).queryInProgress = false;
                ((RaceFotaManager) owner).resetRoleState();
                ((RaceFotaManager) owner).resumeStage();
                return false;
            }

            ((RaceFotaManager) owner).dispatchNotify(raceType, raceId, packet);

            // No current stage leaves the packet unclaimed.
            if (((RaceFotaManager) owner).currentStage == null) {
                return false;
            }
            // A stage not awaiting a response ignores the packet.
            if (!((RaceCommandStage) ((RaceFotaManager) owner).currentStage).awaitingResponse) {
                ((RaceFotaManager) owner).logger.d("LorvevelRaceFotaMgr", "mIsWaitingResp == false");
                return false;
            }
            ((RaceFotaManager) owner).logger.d("LorvevelRaceFotaMgr", "[received] raceId: " + String.format("%04X", Integer.valueOf(raceId)) + ", raceType: " + String.format("%02X", Integer.valueOf(raceType)));
            ((RaceFotaManager) owner).logger.d("LorvevelRaceFotaMgr", "mCurrentStage is " + ((RaceCommandStage) ((RaceFotaManager) owner).currentStage).action);
            // The stage checks race ID, type and content.
            if (!((RaceCommandStage) ((RaceFotaManager) owner).currentStage).isResponseMatch(raceId, raceType, packet)) {
                ((RaceFotaManager) owner).logger.d("LorvevelRaceFotaMgr", "not the expected race ID or Type");
                return false;
            }
            // A response for a stage already marked finished triggers performReset, unless a reset
            // is already pending. The response itself is not parsed.
            if (((RaceCommandStage) ((RaceFotaManager) owner).currentStage).finished) {
                if (!((RaceFotaManager) owner).pendingReset) {
                    ((RaceFotaManager) owner).performReset();
                }
                return true;
            }
            ((RaceCommandStage) ((RaceFotaManager) owner).currentStage).onResponse(raceId, packet, raceType);

            // 如果resp成功，继续下一个stage
            if (((RaceFotaManager) owner).currentStage.isRespStatusSuccess()) {
                // resumeStage runs unless a cancel is pending, and it runs before the skipped
                // check below.
                if (!((RaceFotaManager) owner).cancelPending) {
                    ((RaceFotaManager) owner).resumeStage();
                }
                // A skipped stage is reported as a failure. When no permission was recorded, one
                // is derived from the stage's error through PermissionCompat. An abort with reason
                // 1 is then sent.
                if (((RaceCommandStage) ((RaceFotaManager) owner).currentStage).skipped) {
                    RaceCommandStage failedStage = (RaceCommandStage) ((RaceFotaManager) owner).currentStage;
                    failedStage.onSuccess();
                    if (failedStage.permission == null) {
                        failedStage.permission = PermissionCompat.fotaStatusOf(failedStage.error);
                    }
                    ((RaceFotaManager) owner).callbacks.notifyFailure(failedStage.action, failedStage.error, failedStage.permission);
                    ((RaceFotaManager) owner).sendAbort((byte) 1);
                    return true;
                }
                //notify progress stage by stage
                int progressValue = ((RaceCommandStage) ((RaceFotaManager) owner).currentStage).progressValue;
                int progressMax = ((RaceCommandStage) ((RaceFotaManager) owner).currentStage).progressMax;

                // Completion reports progress, rebuilds the queue if the skip type requires it,
                // starts the next stage or finishes, then unlocks the scheduler.
                if (((RaceFotaManager) owner).currentStage.isCompleted()) {
                    ((RaceFotaManager) owner).logger.d("LorvevelRaceFotaMgr", "Completed: " + ((RaceFotaManager) owner).currentStage.getClass().getSimpleName());
                    ((RaceFotaManager) owner).notifyProgress(((RaceFotaManager) owner).role, ((RaceFotaManager) owner).currentStage, progressValue, progressMax);

                    // queue相关
                    RaceCommandStage stage = (RaceCommandStage) ((RaceFotaManager) owner).currentStage;
                    // The skip type is logged here, and logged again below when it is not None.
                    stage.logger.d(stage.tag, "mSkipType:" + stage.skipType.toString());
                    RaceSkipType skipType = stage.skipType;
                    LinkedList skipStages = null;
                    // For any skip type but None, the stage's skipStageMap supplies the list, and
                    // All_stages also fires onAllStages on every non-null listener.
                    if (skipType != RaceSkipType.None) {
                        stage.logger.d(stage.tag, "mSkipType:" + stage.skipType.toString());
                        skipStages = (LinkedList) stage.skipStageMap.get(stage.skipType);
                        if (skipStages != null) {
                            int skipCount = skipStages.size();
                        }
                        if (stage.getSkipType() == RaceSkipType.All_stages) {
                            for (LorvevelFotaListener listener : ((RaceFotaManager) owner).callbacks.listeners.values()) {
                                if (listener != null) {
                                    listener.onAllStages();
                                }
                            }
                        }
                    }

                    // All_stages without a list fires onBegin and keeps the queue. With a list,
                    // buildStageQueue rebuilds it. Compare, erase, program, compare-erase and
                    // partner-erase types always rebuild. Single_StateUpdate_stages rebuilds only
                    // with a list. Types without a case label keep the queue.
                    switch (skipType) {
                        case All_stages:
                            if (skipStages == null) {
                                for (LorvevelFotaListener listener : ((RaceFotaManager) owner).callbacks.listeners.values()) {
                                    if (listener != null) {
                                        listener.onBegin();
                                    }
                                }
                            } else {
                                ((RaceFotaManager) owner).stageQueue = ((RaceFotaManager) owner).buildStageQueue(skipType);
                            }
                            break;
                        case Compare_stages:
                        case Erase_stages:
                        case Program_stages:
                        case CompareErase_stages:
                        case Partner_Erase_stages:
                            ((RaceFotaManager) owner).stageQueue = ((RaceFotaManager) owner).buildStageQueue(skipType);
                            break;
                        case Single_StateUpdate_stages:
                            if (skipStages != null) {
                                ((RaceFotaManager) owner).stageQueue = ((RaceFotaManager) owner).buildStageQueue(skipType);
                            }
                            break;
                    }
                    ((RaceFotaManager) owner).currentStage = ((RaceFotaManager) owner).stageQueue.poll();
                    // With a next stage, listeners get its start message before it starts. An
                    // empty queue fires onFinished on every non-null listener.
                    if (((RaceFotaManager) owner).currentStage != null) {
                        ((RaceFotaManager) owner).callbacks.notifyStarted("Started: " + ((RaceFotaManager) owner).currentStage.getClass().getSimpleName());
                        ((RaceCommandStage) ((RaceFotaManager) owner).currentStage).start();
                    } else {
                        for (LorvevelFotaListener listener : ((RaceFotaManager) owner).callbacks.listeners.values()) {
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }
                    }
                    ((RaceFotaManager) owner).hostLink.unlockScheduler("LorvevelFOTA");

                } else {
                    ((RaceFotaManager) owner).notifyProgress(((RaceFotaManager) owner).role, ((RaceFotaManager) owner).currentStage, progressValue, progressMax);
                    // An incomplete stage reports progress, stays current, and
                    // actionAfterStageIncomplete decides the follow-up from the race type.
                    RaceFotaManager.actionAfterStageIncomplete((RaceFotaManager) owner, raceType);
                }
            }
            // Matched responses, successful or not, are reported as handled.
            return true;
        } catch (Exception e) {
            ((RaceFotaManager) owner).logger.e(e);
            // Exceptions are logged and treated as handled.
            return true;
        } finally {
            // The lock is released only when acquired.
            if (locked) {
                ((RaceFotaManager) owner).fotaLock.unlock();
            }
        }
    }

    @Override
    public boolean onHostPacketReceived(byte[] packet) {
        // kind picks the handler: 0 FotaManager, 1 FotaManager2, 2 LorvevelMmiConnector, 3
        // AncManager, 4 and 5 MmiManager, 6 LorvevelMmiConnector with the 158x stages, 7 PeqManager,
        // 8 RaceFotaManager, anything else LorvevelFotaManager.
        switch (kind) {
            // Cases 0 to 6 and 8 return their handler's result directly. Case 7 is handled inline
            // and may break out to the final return false.
            case 0:
                return handleFotaPacket(packet);
            case 1:
                return handleFotaRelayPacket(packet);
            case 2:
                return handleMmiPacket(packet);
            case 3:
                return handleAncPacket(packet);
            case 4:
                return handleDeviceSharePacket(packet);
            case 5:
                return handleMmiPacket1568(packet);
            case 6:
                return handleMmiPacket158x(packet);
            case 7:
                // PEQ handling: the current command lives in peqData and is guarded by stageLock.
                // The command gets each packet while it awaits a response. Errors and completion
                // are then checked in that order.
                PeqManager managerPeq = (PeqManager) owner;
                boolean peqLocked = false;
                try {
                    // stageLock is tried at once, then for up to 5000 ms.
                    if (!managerPeq.stageLock.tryLock() &&
                            !managerPeq.stageLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        // Lock timeout drops the packet as handled.
                        return true;
                    }
                    peqLocked = true;
                    // Needs at least 6 bytes; a shorter packet reaches the catch, which also
                    // notifies failure.
                    int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
                    byte type = packet[1];
                    PeqBaseCommand cmd = managerPeq.peqData.currentCommand;
                    // A break here leaves the switch, so the method returns false after finally
                    // releases the lock.
                    if (cmd == null) {
                        break;
                    }
                    // A command not waiting for a response also breaks out and returns false.
                    if (!cmd.awaitingResponse) {
                        managerPeq.logger.d("LorvevelPeqMgr", "mIsWaitingResp == false");
                        break;
                    }
                    // Unlike the other handlers, no match check precedes this call; the command
                    // itself handles whatever packet arrives.
                    cmd.handleResponse(raceId, type, packet);
                    // On error the response timer stops. A stopped command returns true with no
                    // further action.
                    if (managerPeq.peqData.currentCommand.isErrorOccurred()) {
                        managerPeq.stopRspTimer();
                        if (!managerPeq.peqData.currentCommand.isStopped()) {
                            // An active manager drops the failed command, clears the remaining
                            // stages, unlocks the scheduler and notifies failure. When not active,
                            // the error falls through to the completion check below.
                            if (managerPeq.active) {
                                managerPeq.logger.e("LorvevelPeqMgr", "gMgrPeqData.mCurrentStage(" + managerPeq.peqData.currentCommand.getClass().getSimpleName() + ") isError!");
                                managerPeq.peqData.currentCommand = null;
                                // The failed action's later stages don't run ahead of the next action's.
                                managerPeq.peqData.clearStages();
                                managerPeq.logger.d("LorvevelPeqMgr", "unlockScheduler()");
                                managerPeq.transport.unlockScheduler("LorvevelPEQ");
                                managerPeq.listenerManager.notifyFailed(managerPeq.currentStage);
                                // Returns after the failure path, before the completion check.
                                return true;
                            }
                        } else {
                            // An errored command that is already stopped is left as it is.
                            return true;
                        }
                    }
                    // A completed command stops the response timer and the next queued command
                    // starts. An empty queue unlocks the scheduler and notifies completion for
                    // managerPeq.currentStage.
                    if (managerPeq.peqData.currentCommand.isCompleted()) {
                        managerPeq.stopRspTimer();
                        managerPeq.peqData.currentCommand = managerPeq.peqData.stageQueue.poll();
                        if (managerPeq.peqData.currentCommand != null) {
                            managerPeq.peqData.currentCommand.start();
                        } else {
                            managerPeq.logger.d("LorvevelPeqMgr", "unlockScheduler()");
                            managerPeq.transport.unlockScheduler("LorvevelPEQ");
                            managerPeq.listenerManager.notifyCompleted(managerPeq.currentStage);
                        }
                    }
                    // Commands still in progress also return true, leaving the timer running.
                    return true;
                } catch (Exception e) {
                    // An exception here also notifies failure, unlike the other handlers, which
                    // only log.
                    managerPeq.logger.e(e);
                    managerPeq.listenerManager.notifyFailed(managerPeq.currentStage);
                    return true;
                } finally {
                    // The lock is released only when acquired.
                    if (peqLocked) {
                        managerPeq.stageLock.unlock();
                    }
                }
            case 8:
                return handleRaceFotaPacket(packet);
            // Default branch: every kind without its own case treats owner as a
            // LorvevelFotaManager.
            default:
                // commandLock is static, so all LorvevelFotaManager instances handle one packet at a
                // time between them.
                Object lockCopy = LorvevelFotaManager.commandLock;
                synchronized (lockCopy) {
                    // Checked before reading the packet, so a short packet is rejected here when
                    // no stage is current or waiting.
                    if (((LorvevelFotaManager) owner).currentStage == null) {
                        return false;
                    }
                    if (!((LorvevelFotaManager) owner).currentStage.awaitingResponse) {
                        ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "mIsWaitingResp == false");
                        return false;
                    }
                    // Needs at least 6 bytes. There is no catch in this branch, so a shorter array
                    // throws to the caller.
                    int raceId = ByteUtils.bytesToInt(packet[5], packet[4]);
                    byte type = packet[1];
                    ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "received raceId: " + String.format("%04X", raceId) + ", raceType: " + String.format("%02X", Integer.valueOf(type)));
                    // isExpected takes the type before the ID.
                    if (!((LorvevelFotaManager) owner).currentStage.isExpected(type, raceId, packet)) {
                        ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "not the expected race ID or Type");
                        return false;
                    }
                    // A stopped stage swallows a matching response without parsing it.
                    if (((LorvevelFotaManager) owner).currentStage.stopped) {
                        ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "mCurrentStage.isStopped()");
                        return true;
                    }
                    // The stage returns a status byte that drives the branches below.
                    byte status = ((LorvevelFotaManager) owner).currentStage.handleResponse(raceId, type, packet);
                    ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "status = " + ByteUtils.toHexByte(status));
                    // Status -4 returns false before any timer is stopped, so the response timers
                    // keep running.
                    if (status == -4) {
                        return false;
                    }

                    ((LorvevelFotaManager) owner).stopRspRelatedTimer();
                    // On error the stage is cancelled and the failure is reported. When no
                    // permission was recorded, one is derived from the error code. A cancel with
                    // reason 1 is then sent.
                    if (((LorvevelFotaManager) owner).currentStage.isErrorOccurred()) {
                        ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "mCurrentStage.isErrorOccurred()");
                        ((LorvevelFotaManager) owner).currentStage.cancelStage();
                        FotaCommand failedStage = ((LorvevelFotaManager) owner).currentStage;
                        if (failedStage.permission == null) {
                            failedStage.permission = PermissionCompat.fotaStatusOf(failedStage.errorCode);
                        }
                        ((LorvevelFotaManager) owner).callbacks.notifyFailure(failedStage.action, failedStage.errorCode, failedStage.permission);
                        LorvevelFotaManager.sendCancelCmdByReason((LorvevelFotaManager) owner, (byte) (1));
                        return true;
                    }
                    // Static counter shared by every LorvevelFotaManager instance. It drops by one
                    // for each accepted response without an error, and it is reset to 0 when the
                    // next stage starts, so it only tracks the current stage.
                    FotaCommand.sentCmdCount--;
                    ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "got Rsp gSentCmdCount = " + FotaCommand.sentCmdCount);

                    // Progress is read before currentStage can be replaced.
                    int progressValue = ((LorvevelFotaManager) owner).currentStage.progressValue;
                    int progressMax = ((LorvevelFotaManager) owner).currentStage.progressMax;
                    // Completion stops the delayed command timer and reports progress. The command
                    // queue may be rebuilt, then the next command starts or listeners are told the
                    // run finished.
                    if (((LorvevelFotaManager) owner).currentStage.isCompleted()) {
                        ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "Completed: " + ((LorvevelFotaManager) owner).currentStage.getClass().getSimpleName());
                        ((LorvevelFotaManager) owner).stopDelayedCmdTimer();
                        ((LorvevelFotaManager) owner).updateProgress(((LorvevelFotaManager) owner).activeRole, ((LorvevelFotaManager) owner).currentStage, progressValue, progressMax);
                        // Captured before currentStage is overwritten by the poll.
                        String stageName = ((LorvevelFotaManager) owner).currentStage.getClass().getSimpleName();
                        // The finished command's skip type decides whether
                        // collectCommandsOutsideGroup rebuilds the command queue.
                        SkipType skipType = ((LorvevelFotaManager) owner).currentStage.skipType;
                        LinkedList skipStages = null;
                        Log.d(((LorvevelFotaManager) owner).currentStage.name, "mSkipType:" + ((LorvevelFotaManager) owner).currentStage.skipType.toString());
                        // skipStages comes from the command's skipStageMap and stays null for
                        // None.
                        if (skipType != SkipType.None) {
                            Log.d(((LorvevelFotaManager) owner).currentStage.name, "mSkipType:" + ((LorvevelFotaManager) owner).currentStage.skipType.toString());
                            skipStages = (LinkedList) ((LorvevelFotaManager) owner).currentStage.skipStageMap.get(((LorvevelFotaManager) owner).currentStage.skipType);
                            if (skipStages != null) {
                                int skipCount = skipStages.size();
                            }
                        }
                        // All_stages without a list fires onBegin and keeps the queue. With a
                        // list, the queue is rebuilt. The compare, erase, program, compare-erase
                        // and client-erase types always rebuild. The single state-update type
                        // rebuilds only with a list. Types without a case label keep the queue.
                        switch (skipType) {
                            case All_stages:
                                if (skipStages == null) {
                                    for (LorvevelFotaListener listener : ((LorvevelFotaManager) owner).callbacks.listeners.values()) {
                                        if (listener != null) {
                                            listener.onBegin();
                                        }
                                    }
                                } else {
                                    ((LorvevelFotaManager) owner).commandQueue = ((LorvevelFotaManager) owner).collectCommandsOutsideGroup(skipType);
                                }
                                break;
                            case Compare_stages:
                            case Erase_stages:
                            case Program_stages:
                            case CompareErase_stages:
                            case Client_Erase_stages:
                                ((LorvevelFotaManager) owner).commandQueue = ((LorvevelFotaManager) owner).collectCommandsOutsideGroup(skipType);
                                break;
                            case Sinlge_StateUpdate_stages:
                                if (skipStages != null) {
                                    ((LorvevelFotaManager) owner).commandQueue = ((LorvevelFotaManager) owner).collectCommandsOutsideGroup(skipType);
                                }
                                break;
                        }
                        ((LorvevelFotaManager) owner).currentStage = (FotaCommand) ((LorvevelFotaManager) owner).commandQueue.poll();
                        // A new command starts with the static sent-command counter reset to 0.
                        if (((LorvevelFotaManager) owner).currentStage != null) {
                            FotaCommand.sentCmdCount = 0;
                            ((LorvevelFotaManager) owner).callbacks.logger.d("Airoha1562FotaListenerMgr", "Started: " + ((LorvevelFotaManager) owner).currentStage.getClass().getSimpleName());
                            for (LorvevelFotaListener listener : ((LorvevelFotaManager) owner).callbacks.listeners.values()) {
                            }
                            ((LorvevelFotaManager) owner).currentStage.start();
                        } else {
                            ((LorvevelFotaManager) owner).logger.d("Airoha1562FotaMgr", "notifyAppListenerCompleted");
                            // With the queue empty, the static isQueueStarted and sendPending
                            // flags are cleared before onFinished reaches each listener. Since
                            // they are static, this affects every LorvevelFotaManager instance.
                            LorvevelFotaManager.isQueueStarted = false;
                            FotaCommand.sendPending = false;
                            "Completed:".concat(stageName);
                            for (LorvevelFotaListener listener : ((LorvevelFotaManager) owner).callbacks.listeners.values()) {
                                if (listener != null) {
                                    listener.onFinished();
                                }
                            }
                        }
                        ((LorvevelFotaManager) owner).transport.unlockScheduler("LorvevelFOTA");
                    } else {
                        ((LorvevelFotaManager) owner).updateProgress(((LorvevelFotaManager) owner).activeRole, ((LorvevelFotaManager) owner).currentStage, progressValue, progressMax);
                        // Statuses -48 and -47 set the static sendPending flag, and any other
                        // status clears it, before onStageNotCompleted decides what to send next.
                        if (status == -48 || status == -47) {
                            FotaCommand.sendPending = true;
                        } else {
                            FotaCommand.sendPending = false;
                        }
                        LorvevelFotaManager.onStageNotCompleted((LorvevelFotaManager) owner, type);
                    }
                }
                // Every response that passed the expectation checks returns true.
                return true;
        }
        // Reached only when the PEQ branch breaks out on a missing or non-waiting command.
        return false;
    }

    @Override
    public void onHostScheduleTimeout(TxData event) {
        // Only kinds 0 and 1 react to a scheduler timeout, and only while a stage is current. In
        // long-packet mode the long-packet timer is restarted instead of the response timer.
        switch (kind) {
            case 0:
                // Nothing restarts when no stage is current, so a late timeout after teardown has
                // no effect.
                if (((LorvevelDeviceSession) owner).currentStage != null) {
                    if (((LorvevelDeviceSession) owner).longPacketMode) {
                        ((LorvevelDeviceSession) owner).startLongPacketTimer();
                    } else {
                        ((LorvevelDeviceSession) owner).startRespTimer();
                    }
                }
                break;
            // Same rule for FotaManager2: long-packet mode restarts the long-packet timer,
            // otherwise the response timer restarts.
            case 1:
                if (((FotaManager2) owner).currentStage != null) {
                    if (((FotaManager2) owner).longPacketMode) {
                        ((FotaManager2) owner).startLongPacketTimer();
                    } else {
                        ((FotaManager2) owner).startRespTimer();
                    }
                }
                break;
            // All other kinds ignore scheduler timeouts.
            default:
                break;
        }
    }

    private void onMmiScheduleTimeout(TxData event) {
    }

    private void onAncScheduleTimeout(TxData event) {
    }

    private void onDeviceShareScheduleTimeout(TxData event) {
    }

    private void onMmi1568ScheduleTimeout(TxData event) {
    }

    private void onMmi158xScheduleTimeout(TxData event) {
    }

    private void onPeqScheduleTimeout(TxData event) {
    }

    private void onRaceFotaScheduleTimeout(TxData event) {
    }

    private void onFota1562ScheduleTimeout(TxData event) {
    }
}
