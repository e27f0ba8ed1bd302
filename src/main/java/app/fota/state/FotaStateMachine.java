package app.fota.state;

import com.lorvevel.liblogger.LorvevelLogger;

import app.fota.FotaManager;

import statemachine.StateMachine;

/**
 * LE audio FOTA state machine: the states of one update (agent and, in dual mode, partner), driven
 * by its manager. Ab1568FotaControl builds and starts it.
 */
public final class FotaStateMachine extends StateMachine {
    public LorvevelLogger logger;
    public FotaManager manager;
    /**
     * True when agent and partner are updated.
     */
    public boolean dualMode;
    public FotaState idleState;
    public FotaState agentQueryState;
    public FotaState agentFotaState;
    public FotaState connectPartnerState;
    public FotaState partnerQueryState;
    public FotaState partnerFotaState;
    public AgentCommitState agentCommitState;
    public FotaState reconnectionState;
    public FotaState finalState;
}
