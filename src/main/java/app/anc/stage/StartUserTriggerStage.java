package app.anc.stage;

import app.anc.AncManager;
import app.anc.callback.StageCallback;
import app.protocol.Command;
import app.protocol.SendState;
import usertrigger.AncUserTriggerStateMachine;
import util.ByteUtils;

/**
 * Starts the ANC user trigger flow. The stage sends the ANC status query (module 5) and starts the
 * state machine, which runs the rest of the flow. While the machine runs, every frame of the flow
 * is passed to it rather than matched here, so the stage stays the current one until the machine
 * finishes and runs callback.
 */
public final class StartUserTriggerStage extends AncStage {
    public StartUserTriggerStage(AncManager mgr) {
        super(mgr);
    }

    /**
     * Times the status query is sent again when its reply times out.
     */
    public int retries;
    public StageCallback callback;
    public boolean partnerExisting;
    public boolean agentIsRight;
    public AncManager owner;
    public AncUserTriggerStateMachine stateMachine;
    private boolean replied;

    @Override
    public final void enqueueCommand() {
        byte[] pl = ByteUtils.shortToBytes((short) 5);
        Command c = new Command(pl, (byte) 90, opcode);
        cmdQueue.offer(c);
        pendingMap.put(tag, c);
        if (stateMachine == null) {
            // retry() resends while the count is not above 0.
            retryCount = -retries;
            stateMachine = new AncUserTriggerStateMachine(owner, callback, partnerExisting, agentIsRight);
        }
    }

    /**
     * Frames of the running flow go to the state machine. The first one answers the stage's own
     * query, so the response timer stops and the scheduler is released as after any reply.
     */
    @Override
    public boolean isResponseMatch(int opcode, int flag, byte[] payload) {
        AncUserTriggerStateMachine machine = stateMachine;
        if (machine == null || machine.flowFinished) {
            return super.isResponseMatch(opcode, flag, payload);
        }
        if (machine.onResponse(opcode, flag, payload) && !replied) {
            replied = true;
            ((Command) pendingMap.get(tag)).state = SendState.Success;
            manager.stopRspTimer();
            manager.connection.unlockScheduler("LorvevelANC");
        }
        return false;
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        // Replies are handled by the state machine.
    }
}
