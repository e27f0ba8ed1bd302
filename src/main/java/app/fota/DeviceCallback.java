package app.fota;

import com.lorvevel.liblogger.LorvevelLogger;

import fota.PingCommand;
import role.FotaRole;
import stage.BaseFotaStage;
import stage.FotaStage;

import java.util.TimerTask;

/**
 * TimerTask of a LorvevelDeviceSession chosen by kind, as FotaTimeTask is for FotaManager2: 0 is
 * the cancel task, 1 the ping task and any other value the retry task.
 */
public final class DeviceCallback extends TimerTask {
    public final LorvevelDeviceSession session;
    public final int kind;

    public DeviceCallback(LorvevelDeviceSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        LorvevelDeviceSession session = this.session;
        LorvevelLogger logger = session.logger;
        switch (kind) {
            case 0: {
                logger.d("AirohaFotaMgr1568", "function = CancelTask:run()");
                LorvevelDeviceSession.currentRole = FotaRole.AGENT;
                // While the partner takes over (RHO) the cancel waits for the link to come back.
                if (!session.cancelPending) {
                    session.device.unlockScheduler("LorvevelFOTA");
                    session.startSendCancelCommand();
                }
                session.cancelTimer = null;
                break;
            }
            case 1: {
                logger.d("AirohaFotaMgr1568", "function = sendPingReq()");
                if (!session.device.isReady()) {
                    logger.d("AirohaFotaMgr1568", "error = Device is disconnected, so stop the ping task");
                    session.stopPingTimer();
                    break;
                }
                int noRespCount = PingCommand.noRespCount.addAndGet(1);
                if (noRespCount > 3) {
                    logger.d("AirohaFotaMgr1568", "error = the No Resp Count of Ping: " + (noRespCount - 1) + " is out of limit");
                    session.stopPingTimer();
                    session.setFailure(FotaResultCode.PING_FAIL);
                    break;
                }
                FotaStage currentStage = session.currentStage;
                if (currentStage != null) {
                    ((BaseFotaStage) currentStage).stop();
                }
                session.renewStageQueue();
                session.stageQueue.offer(new PingCommand(session, (byte) (session.dualMode ? 1 : 0)));
                session.startPollStageQueue();
                break;
            }
            default: {
                logger.d("AirohaFotaMgr1568", "function = RetryTask: run()");
                FotaStage currentStage = session.currentStage;
                if (currentStage != null && currentStage.isCompleted()) {
                    break;
                }
                // The transmit interval query is optional: its timeout starts the next stage.
                if (currentStage != null && ((BaseFotaStage) currentStage).commandId == 7196) {
                    logger.d("AirohaFotaMgr1568", "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");
                    session.stopRetryTimers();
                    session.reset();
                    FotaStage nextStage = (FotaStage) session.stageQueue.poll();
                    session.currentStage = nextStage;
                    if (nextStage != null) {
                        session.notifyAppListnerStatus("Started: " + nextStage.getClass().getSimpleName());
                        ((BaseFotaStage) nextStage).start();
                    }
                    break;
                }
                if (session.doingCommit) {
                    logger.d("AirohaFotaMgr1568", "state = mIsDoingCommit is true");
                    logger.d("AirohaFotaMgr1568", "variable = mCounterForRhoOrCommit: " + session.commitCount);
                    if (session.commitCount > 3) {
                        session.doingCommit = false;
                        session.logError(FotaResultCode.COMMIT_FAIL.toString());
                        session.setFailure(FotaResultCode.COMMIT_FAIL);
                        session.sendAbortCommand((byte) 2);
                        break;
                    }
                }
                LorvevelDeviceSession.retryAction(session);
                break;
            }
        }
    }
}
