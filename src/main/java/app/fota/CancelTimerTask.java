/*
 * Runs one of three timer jobs against a shared FotaManager, chosen by a type code fixed at
 * construction. The cancel job hands the host scheduler back and replaces the stage queue with a
 * single cancel command. The ping job keeps the link alive: over agentLink as a raw frame in
 * partner mode, otherwise as a PingCommand stage on the host link, failing with PING_FAIL once the
 * shared no-response count exceeds three. The retry job either does nothing, skips a stalled
 * stage, fails a commit after too many attempts, or delegates to FotaManager.retryAction.
 */
package app.fota;

import com.lorvevel.liblogger.LorvevelLogger;
import fota.PingCommand;
import logging.LogHelper;
import role.FotaRole;
import stage.BaseFotaStage;
import stage.CancelCommand;
import stage.FotaStage;

import java.util.TimerTask;

public final class CancelTimerTask extends TimerTask {
    // 0: cancel task, 1: ping task, otherwise retry task
    public final int taskType;
    /**
     * The manager every branch reads and mutates; apart from taskType the task keeps no state of
     * its own.
     */
    public final FotaManager manager;

    /**
     * The type code is stored unchecked, so any value other than 0 or 1 selects the retry job.
     */
    public CancelTimerTask(FotaManager manager, int i) {
        this.taskType = i;
        this.manager = manager;
    }

    @Override
    public final void run() {
        FotaManager manager;
        switch (this.taskType) {
            case 0:
                manager = this.manager;
                LorvevelLogger lorvevelLogger = manager.logger;
                FotaRole fotaRole = FotaManager.role;
                lorvevelLogger.d("LorvevelLeaFotaMgr", "function = CancelTask:run()");
                // Role is forced to AGENT before the scheduler is unlocked. A fresh stage queue
                // then holds only a CancelCommand carrying cancelFlag.
                FotaManager.role = FotaRole.AGENT;
                manager.link.unlockScheduler("LorvevelFOTA");
                manager.logger.d("LorvevelLeaFotaMgr", "function = startSendCancelCmd()");
                manager.queryPending = false;
                manager.renewStageQueue();
                manager.stageQueue.offer(new CancelCommand(manager, manager.cancelFlag));
                manager.startPollStageQueue();
                manager.cancelTimer = null;
                return;
            case 1:
                manager = this.manager;
                // In partner mode the ping is written straight to agentLink with no counting or
                // stage handling; only the host-link path below counts unanswered pings.
                if (manager.partnerMode) {
                    LorvevelLogger lorvevelLogger2 = manager.logger;
                    lorvevelLogger2.d("LorvevelLeaFotaMgr", "function = sendPingReqForLEAFlow()");
                    if (!manager.agentLink.isReady()) {
                        lorvevelLogger2.d("LorvevelLeaFotaMgr", "error = Device is disconnected, so stop the ping task");
                        manager.stopPingTimerTask();
                        return;
                    }
                    manager.agentLink.send(new byte[]{21, 90, 4, 0, 27, 28, 1, 0});
                    return;
                }
                LorvevelLogger lorvevelLogger3 = manager.logger;
                lorvevelLogger3.d("LorvevelLeaFotaMgr", "function = sendPingReq()");
                // A link that is not ready stops the repeating ping task rather than reporting a
                // failure.
                if (!manager.link.isReady()) {
                    lorvevelLogger3.d("LorvevelLeaFotaMgr", "error = Device is disconnected, so stop the ping task");
                    manager.stopPingTimerTask();
                    return;
                }
                // Each tick increments the counter before sending, so if it stood at 3 it becomes
                // 4, exceeds the limit, logs 3 (addAndGet - 1) as the count and fails the update.
                int addAndGet = PingCommand.noRespCount.addAndGet(1);
                if (addAndGet > 3) {
                    StringBuilder sb = new StringBuilder("error = the No Resp Count of Ping: ");
                    sb.append(addAndGet - 1);
                    sb.append(" is out of limit");
                    lorvevelLogger3.d("LorvevelLeaFotaMgr", sb.toString());
                    manager.stopPingTimerTask();
                    manager.setFailure(FotaResultCode.PING_FAIL);
                    return;
                }
                // The running stage is stopped and the queue renewed so the PingCommand runs next
                // instead of waiting behind queued stages.
                FotaStage fotaStage = manager.currentStage;
                if (fotaStage != null) {
                    ((BaseFotaStage) fotaStage).stop();
                }
                manager.renewStageQueue();
                // The ping carries 1 while a cancel is pending and 0 otherwise.
                if (manager.cancelFlag) {
                    manager.stageQueue.offer(new PingCommand(manager, (byte) 1));
                } else {
                    manager.stageQueue.offer(new PingCommand(manager, (byte) 0));
                }
                manager.startPollStageQueue();
                return;
            default:
                manager = this.manager;
                LorvevelLogger lorvevelLogger4 = manager.logger;
                FotaRole fotaRole2 = FotaManager.role;
                lorvevelLogger4.d("LorvevelLeaFotaMgr", "function = RetryTask: run()");
                FotaStage fotaStage2 = manager.currentStage;
                // A current stage that has already completed needs no retry, so the job returns
                // without touching anything.
                if (fotaStage2 != null && fotaStage2.isCompleted()) {
                    return;
                }
                FotaStage fotaStage3 = manager.currentStage;
                // For a stage with commandId 7196 a timeout is skipped rather than retried: the
                // response timer is cancelled, the manager reset, and the next queued stage
                // started directly; an empty queue leaves currentStage null.
                if (fotaStage3 != null && ((BaseFotaStage) fotaStage3).commandId == 7196) {
                    manager.logger.d("LorvevelLeaFotaMgr", "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");
                    manager.cancelResponseTimeout();
                    manager.reset();
                    FotaStage fotaStage4 = manager.stageQueue.poll();
                    manager.currentStage = fotaStage4;
                    if (fotaStage4 != null) {
                        manager.notifyListenerStatus("Started: " + fotaStage4.getClass().getSimpleName());
                        ((BaseFotaStage) manager.currentStage).start();
                        return;
                    }
                    return;
                } else if (manager.commitPending) {
                    LorvevelLogger lorvevelLogger5 = manager.logger;
                    lorvevelLogger5.d("LorvevelLeaFotaMgr", "state = mIsDoingCommit is true");
                    LogHelper.appendAndLogInt(new StringBuilder("variable = mCounterForRhoOrCommit: "),
                            manager.commitCount, lorvevelLogger5, "LorvevelLeaFotaMgr");
                    // A commitCount of 4 or more ends the commit: commitPending is cleared,
                    // COMMIT_FAIL is logged and reported, and abort command 2 is sent; at 3 or
                    // less the commit is retried like any other stage.
                    if (manager.commitCount > 3) {
                        manager.commitPending = false;
                        FotaResultCode fotaResultCode = FotaResultCode.COMMIT_FAIL;
                        manager.logError(fotaResultCode.toString());
                        manager.setFailure(fotaResultCode);
                        manager.sendAbortCommand((byte) 2);
                        return;
                    }
                    FotaManager.retryAction(manager);
                    return;
                } else {
                    FotaManager.retryAction(manager);
                    return;
                }
        }
    }
}
