/*
 * Runs one of three timer jobs for a FotaManager2, picked by kind: 0 cancels the update, 1 sends a
 * ping, and any other value retries or skips the stage that timed out. Each job reads and writes
 * the manager's fields directly, so it works on the same currentStage, stageQueue and flags that
 * the manager's own methods use, but from the Timer thread. The ping job counts unanswered pings
 * in the static PingCommand.noRespCount. The ping and retry jobs stop or replace the current stage
 * before stage polling goes on.
 */
package app.fota;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.TimerTask;

import fota.PingCommand;
import stage.BaseFotaStage;
import stage.FotaStage;
import role.FotaRole;
import logging.LogHelper;

/**
 * kind is fixed at construction; owner is the manager whose fields every branch reads and changes.
 */
public final class FotaTimeTask extends TimerTask {
    public final FotaManager2 owner;
    public final int kind;

    public FotaTimeTask(FotaManager2 owner, int flag) {
        this.kind = flag;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FotaManager2 manager = owner;

                LorvevelLogger logger = manager.logger;
                logger.d("AirohaFotaMgr1568Relay", "function = CancelTask:run()");

                FotaRole cancelDevice = FotaRole.AGENT;
                // currentRole is static, so switching it to AGENT affects every FotaManager2, not
                // only owner.
                FotaManager2.currentRole = cancelDevice;
                boolean paused = manager.paused;
                // When the manager is paused, neither the scheduler lock nor the cancel command is
                // touched; only the role and cancelTimer change.
                if (!paused) {
                    String lockOwner = "LorvevelFOTA";
                    manager.deviceConnection.unlockScheduler(lockOwner);
                    manager.startSendCancelCmd();
                }
                // Cleared in both branches, so once the cancel task has run the manager keeps no
                // reference to it.
                manager.cancelTimer = null;
                break;
            }
            case 1: {
                FotaManager2 mgr = owner;
                LorvevelLogger log = mgr.logger;
                log.d("AirohaFotaMgr1568Relay", "function = sendPingReq()");
                boolean connected = mgr.deviceConnection.isReady();

                // With the link down, the ping timer is stopped and nothing is queued, so no ping
                // goes to a disconnected device.
                if (!connected) {
                    log.d("AirohaFotaMgr1568Relay", "error = Device is disconnected, so stop the ping task");
                    mgr.stopPingTimerTask();
                    break;
                }

                // The shared counter is only incremented here, never reset; at 3 this call makes
                // it 4, which exceeds the limit.
                int noRespCount = PingCommand.noRespCount.addAndGet(1);

                if (noRespCount > 3) {
                    // The logged count is one less than the counter: at counter 4 the message
                    // reads 3, the earlier sends that were counted.
                    int shownCount = noRespCount - 1;
                    StringBuilder sb = new StringBuilder("error = the No Resp Count of Ping: ");
                    String message = sb.append(shownCount).append(" is out of limit").toString();
                    log.d("AirohaFotaMgr1568Relay", message);
                    mgr.stopPingTimerTask();

                    // The failure is reported only after the ping timer is stopped, and nothing is
                    // queued for this run.
                    FotaResultCode pingFail = FotaResultCode.PING_FAIL;
                    mgr.setFailure(pingFail);
                    break;
                }

                // The current stage is stopped first. Then the queue is renewed and a single
                // PingCommand is queued, with byte 1 when rebootAfterCancel is set and 0
                // otherwise.
                FotaStage currentStage = mgr.currentStage;

                if (currentStage != null) {
                    ((BaseFotaStage) currentStage).stop();
                }

                mgr.renewStageQueue();
                boolean rebootAfterCancel = mgr.rebootAfterCancel;

                if (rebootAfterCancel) {
                    PingCommand command = new PingCommand(mgr, (byte) 1);
                    mgr.stageQueue.offer(command);
                } else {
                    PingCommand command = new PingCommand(mgr, (byte) 0);
                    mgr.stageQueue.offer(command);
                }

                mgr.startPollStageQueue();

                break;
            }
            default: {
                FotaManager2 manager = owner;
                LorvevelLogger logger = manager.logger;
                logger.d("AirohaFotaMgr1568Relay", "function = RetryTask: run()");

                // A stage that finished before the timer fired needs no retry, so the task returns
                // without changing anything.
                FotaStage currentStage = manager.currentStage;
                if (currentStage != null) {
                    boolean completed = currentStage.isCompleted();

                    if (completed) {
                        break;
                    }
                }

                FotaStage retriedStage = manager.currentStage;
                if (retriedStage != null) {
                    int id = ((BaseFotaStage) retriedStage).commandId;

                    // A timeout of the stage with commandId 7196, which the log below reports as
                    // the transmit-interval query, is skipped rather than retried.
                    if (id == 7196) {
                        logger = manager.logger;
                        logger.d("AirohaFotaMgr1568Relay", "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");
                        manager.cancelRespTimers();
                        manager.reset();
                        // If stageQueue is empty, currentStage becomes null and no stage is
                        // started or announced.
                        FotaStage nextStage = (FotaStage) manager.stageQueue.poll();
                        manager.currentStage = nextStage;

                        if (nextStage != null) {
                            String nextStageName = nextStage.getClass().getSimpleName();
                            // For a next stage of class IntegrityCheckStage, the listener receives
                            // "Started: IntegrityCheckStage".
                            String stageName = "Started: " + nextStageName;
                            manager.notifyAppListenerStatus(stageName);
                            BaseFotaStage startedStage = (BaseFotaStage) manager.currentStage;
                            startedStage.start();
                        }

                        break;
                    }
                }

                // commitCount is only compared here, not changed; the check runs only while
                // isDoingCommit is set.
                boolean executeCommit = manager.isDoingCommit;
                if (executeCommit) {
                    logger = manager.logger;
                    String doingCommitMessage = "state = mIsDoingCommit is true";
                    logger.d("AirohaFotaMgr1568Relay", doingCommitMessage);
                    StringBuilder sb_c = new StringBuilder("variable = mCounterForRhoOrCommit: ");
                    LogHelper.logCounter(sb_c, manager.commitCount, manager.logger, "AirohaFotaMgr1568Relay");
                    // The limit is passed at commitCount 4: the commit flag is cleared,
                    // COMMIT_FAIL is logged and reported, and a cancel command with byte 2 is sent
                    // instead of a retry.
                    if (manager.commitCount > 3) {
                        manager.isDoingCommit = false;
                        FotaResultCode commitFail = FotaResultCode.COMMIT_FAIL;
                        manager.logError(commitFail.toString());
                        manager.setFailure(commitFail);
                        manager.sendCancelCmd((byte) 2);
                        break;
                    }
                }

                // All other cases retry through retryAction.
                FotaManager2.retryAction(manager);
                break;
            }
        }
    }
}
