/*
 * Both branches rebuild what FotaManager2 works through. Kind 0 empties the stage queue and
 * current stage before querying the connected device. The other branch sets the static currentRole
 * to PARTNER and dualAction to StartFota, then fills a renewed queue with seven stages in a set
 * order and starts polling it.
 */
package app.fota;

import com.lorvevel.liblogger.LorvevelLogger;

import flow.FotaState;
import fota.FotaCommand;
import fota.base.SimpleStage;
import stage.SkipType;
import fota.stage.IntegrityCheckStage;
import fota.stage.RelayCommand;
import fota.stage.WriteStateStage;
import role.FotaRole;

/**
 * Runnable for FotaManager2 chosen by kind. Kind 0 clears the stage queue and runs
 * queryAfterConnected; any other value queues and starts the relay update sequence.
 */
public final class RelayStartTask implements Runnable {
    public final FotaManager2 owner;
    public final int kind;

    public RelayStartTask(FotaManager2 owner, int flag) {
        this.kind = flag;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    // The 100 ms pause comes before the queue is cleared; an interrupt during it
                    // is only logged.
                    Thread.sleep(100L);
                } catch (Exception e) {
                    owner.logger.e(e);
                }
                // currentStage is cleared only when a queue exists, and queryAfterConnected runs
                // in both cases.
                if (owner.stageQueue != null) {
                    owner.stageQueue.clear();
                    owner.currentStage = null;
                }
                owner.queryAfterConnected();
                break;
            default:
                LorvevelLogger logger = owner.logger;
                logger.d("AirohaFotaMgr1568Relay", "function = doRelayFOTA Ver:3.7.4.2");
                String path = owner.relayFilePath;
                String state = "state = relayFilePath:" + path;
                logger.d("AirohaFotaMgr1568Relay", state);
                owner.renewStageQueue();

                owner.dualAction = FotaState.StartFota;

                FotaManager2.currentRole = FotaRole.PARTNER;
                // Three WriteStateStage objects are built: 0x310 with 0, and 0x311 with 0 and with
                // 1.
                WriteStateStage stage_AGENT_LEA_ADV_DISCONNECT = new WriteStateStage(owner, 0x310, 0);

                FotaCommand cancelCommand = new FotaCommand(owner);
                cancelCommand.mode = 0;
                cancelCommand.opcode = 0xd01;
                cancelCommand.ackOpcode = 0x5d;
                cancelCommand.argA = 0x402;
                cancelCommand.argB = 0x5b;
                cancelCommand.expectAck = true;

                RelayCommand relayCommand = new RelayCommand(owner, (byte) 0x0);
                WriteStateStage stage_AGENT_LEA_ADV_CONNECT = new WriteStateStage(owner, 0x311, 0);

                IntegrityCheckStage stage_WtdIntegrityCheckStage = new IntegrityCheckStage(owner);

                // These fields are set before the stage is queued, so they are in place whenever
                // polling reaches it.
                stage_WtdIntegrityCheckStage.mode = 1;
                stage_WtdIntegrityCheckStage.stateValue = false;
                stage_WtdIntegrityCheckStage.commandId = 0x1c01;
                stage_WtdIntegrityCheckStage.stageName = "FotaStage_04_CheckIntegrityRelay";
                stage_WtdIntegrityCheckStage.raceType = 0x5d;

                WriteStateStage stage_AGENT_LEA_ADV_CONNECT_2 = new WriteStateStage(owner, 0x311, 1);

                SimpleStage stage_WtdSimpleStage = new SimpleStage(owner, 0x9);

                // The integrity check is linked to stage_AGENT_LEA_ADV_CONNECT_2 under
                // WritePartnerStateCheckIntegrity_stages, and that same object is also queued
                // right after the check.
                stage_WtdIntegrityCheckStage.addNext(SkipType.WritePartnerStateCheckIntegrity_stages, stage_AGENT_LEA_ADV_CONNECT_2);

                // Queue order differs from construction order: write 0x310/0, the FotaCommand, the
                // integrity check, write 0x311/1, the relay command, write 0x311/0, then
                // SimpleStage 9.
                owner.stageQueue.offer(stage_AGENT_LEA_ADV_DISCONNECT);

                owner.stageQueue.offer(cancelCommand);

                owner.stageQueue.offer(stage_WtdIntegrityCheckStage);

                owner.stageQueue.offer(stage_AGENT_LEA_ADV_CONNECT_2);

                owner.stageQueue.offer(relayCommand);

                owner.stageQueue.offer(stage_AGENT_LEA_ADV_CONNECT);

                owner.stageQueue.offer(stage_WtdSimpleStage);

                // Polling starts only after all seven stages have been offered.
                owner.startPollStageQueue();

                break;
        }
        return;
    }
}
