package app.anc.callback;

import app.anc.AncManager;
import app.anc.stage.AncStage;

import java.util.concurrent.TimeUnit;

/**
 * Runs when a stage that outlives its own reply is done; target is that stage. kind 7: the ANC
 * user trigger flow has finished, so the manager moves on to its next stage, or releases the
 * scheduler when none is queued. Nothing happens when the stage is no longer the current one.
 */
public final class StageCallback implements Runnable {
    public final int kind;
    public final Object target;

    public StageCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind != 7) {
            return;
        }
        AncStage stage = (AncStage) target;
        AncManager manager = stage.manager;
        try {
            if (manager.queueLock.tryLock() || manager.queueLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                try {
                    if (manager.currentStage != stage) {
                        return;
                    }
                    manager.currentStage = manager.stageQueue.poll();
                    if (manager.currentStage != null) {
                        manager.logger.d("LorvevelAncMgr", "mCurrentStage = " + manager.currentStage.tag);
                        manager.currentStage.startSending();
                    } else {
                        manager.logger.d("LorvevelAncMgr", "mCurrentStage == null");
                        manager.connection.unlockScheduler("LorvevelANC");
                    }
                } finally {
                    manager.queueLock.unlock();
                }
            }
        } catch (InterruptedException e) {
            manager.logger.e(e);
        }
    }
}
