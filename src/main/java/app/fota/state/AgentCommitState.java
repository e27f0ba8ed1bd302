/*
 * Waits for disconnect events after an update, then moves to reconnection; a Finish event instead
 * returns to idle. Each entry clears both disconnect flags and starts the manager's ping timer. In
 * dual mode it first switches the host to the agent role and clears partnerMode. processMessage
 * records AgentDisconnect and PartnerDisconnect events sent with what 16. Once the flags the mode
 * needs are set, it transitions and leaves exitMsgId for BaseState.exit to post.
 */
package app.fota.state;

import android.os.Message;

import events.FotaEvent;

import role.FotaRole;

public final class AgentCommitState extends BaseState {
    /**
     * Constructor.
     *
     * @param machine lorvevel state machine
     */
    public AgentCommitState(FotaStateMachine machine) {
        super(machine);
        this.machine2 = machine;
        stateName = "AgentCommitState";
    }

    @Override
    public final void enter() {
        super.enter();
        this.agentDisconnected = false;
        this.partnerDisconnected = false;
        if (this.machine2.dualMode) {
            this.machine2.manager.switchHost(FotaRole.AGENT);
            this.machine2.manager.partnerMode = false;
            this.machine2.manager.startPingTimerTask();
            return;
        }
        this.machine2.manager.startPingTimerTask();
    }

    @Override
    public final synchronized boolean processMessage(Message message) {
        machine2.logger.d("LorvevelLeaFotaStateMachine",
                "AgentCommitState message: " + message.what + ", obj: " + message.obj);
        // Once a transition is pending, messages are deferred so the next state receives them;
        // Finish's id 0 does not trigger this check.
        if (exitMsgId > 0) {
            machine2.deferMessage(message);
            machine2.logger.d("LorvevelLeaFotaStateMachine",
                    "AgentCommitState _exitMsgID:" +
                            exitMsgId);
            return true;
        }
        if (message.what == 16 &&
                message.obj == FotaEvent.AgentDisconnect) {
            this.agentDisconnected = true;
        } else if (message.what == 16 &&
                message.obj == FotaEvent.PartnerDisconnect) {

            this.partnerDisconnected = true;
        }

        // Dual mode needs both flags, single mode only the agent one; for example, dual mode with
        // only AgentDisconnect received stays in this state.
        if ((this.machine2.dualMode && this.agentDisconnected &&
                this.partnerDisconnected) ||
                (!this.machine2.dualMode && this.agentDisconnected)) {
            exitMsgId = 7;
            this.machine2.transitionTo(this.machine2.reconnectionState);
        }
        if (message.what == 16 &&
                message.obj == FotaEvent.Finish) {
            exitMsgId = 0;
            this.machine2.transitionTo(this.machine2.idleState);
        }

        machine2.logger.d("LorvevelLeaFotaStateMachine", "AgentCommitState msg HANDLED");

        return true;
    }

    public boolean agentDisconnected;
    public boolean partnerDisconnected;
    public final FotaStateMachine machine2;

    {
        // Construction sets these false, and enter clears them again on each visit.
        this.agentDisconnected = false;
        this.partnerDisconnected = false;
    }

}
