/*
 * Backs eight FOTA machine states with one class, picking behavior from the stateId given at
 * construction: 0 agent FOTA, 1 agent query, 2 partner connect, 3 final, 4 idle, 5 partner FOTA, 6
 * partner query, 7 reconnection. enter starts each state's work through the shared FotaManager.
 * processMessage waits for a FotaEvent in a message whose what is 16. A matching event sets
 * exitMsgId before transitionTo, so BaseState.exit posts that id to the machine's handler. In dual
 * mode a run goes idle, agent query, agent FOTA, partner connect, partner query, partner FOTA,
 * then AgentCommitState; Finish returns every state but idle to idle.
 */
package app.fota.state;

import app.fota.FotaManager;
import app.fota.FotaResultCode;

import events.FotaEvent;

import role.FotaRole;

import connection.BleConnection;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class FotaState  extends BaseState  {
    public final FotaStateMachine machine3;
    /**
     * Fixed role id read by every switch in enter and processMessage; any value outside 0 to 6
     * gets reconnection handling in both methods.
     */
    public final int _state_case;

    /**
     * Constructor.
     *
     * @param stateMachine state machine
     * @param stateId which state this instance plays
     */
    public FotaState(FotaStateMachine stateMachine, int stateId ) {
        super(stateMachine);
        this._state_case = stateId ;
        this.machine3 = stateMachine ;
        // Only the log name varies here; the state's behavior comes from the switches in enter and
        // processMessage.
        switch (stateId) {
            case 0:
                stateName = "AgentFotaState";
                return;
            case 1:
                stateName = "AgentQueryState";
                return;
            case 2:
                stateName = "ConnectLeaPartnerState";
                return;
            case 3:
                stateName = "FinalState";
                return;

            case 4:
                stateName = "IdleState";
                return;
            case 5:
                stateName = "PartnerFotaState";
                return;
            case 6:
                stateName = "PartnerQueryState";
                return;
            case 7:
                stateName = "ReconnectionState";
                return;
            default:
                stateName = "AgentFotaState";

        }
    }

    @Override
    public void enter() {
        switch (_state_case) {
            case 0:
                // super.enter sets exitMsgId back to -1, clearing the id left by the last visit so
                // messages are no longer deferred; every case begins with this call.
                super.enter();
                FotaManager fotaManager = this.machine3.manager;
                // Agent FOTA clears partnerMode before starting, while PartnerFotaState sets it
                // true before the same startFotaFromPath call.
                fotaManager.partnerMode = false;
        if (this.machine3.dualMode) {
            LorvevelLogger fotaLogger = fotaManager.logger;
            // In dual mode the transfer is started while holding the manager's pingLock, so it
            // cannot run at the same time as another holder of that lock.
            ReentrantLock lock = fotaManager.pingLock;

            try {
                // tryLock() takes a free lock at once; otherwise tryLock waits up to 5000 ms. If
                // both fail, the dual update is skipped with no log line, and an interrupted wait
                // lands in the catch below.
                if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    String filePath = fotaManager.filePath;
                    // A null filePath is only logged; no error is reported, and the state keeps
                    // waiting for a later event such as Finish.
                    if (filePath != null) {
                        fotaManager.startDualFota(filePath, fotaManager.dualImage,
                                FotaManager.defaultChunkSize);
                    } else {
                        fotaLogger.d("LorvevelLeaFotaMgr",
                                "state = Both mFilePath and mBinayFile are null!");
                    }
                }
            } catch (Exception exception) {
                fotaLogger.e(exception);
            } finally {
                // The check is needed because after a failed or interrupted tryLock this thread
                // owns nothing, and unlock would throw IllegalMonitorStateException.
                if (lock.isHeldByCurrentThread()) lock.unlock();
            }
        } else {
            // Single mode starts from the stored path directly, without taking pingLock.
            fotaManager.startFotaFromPath();
            return;
        }
        return;
            case 1:
                super.enter();
                // Uses the dual query in dual mode and the single query otherwise; the AgentQuery
                // event then moves the machine on to agent FOTA.
                if (machine3.dualMode) {
                    machine3.manager.queryDualFotaInfo();
                } else {
                    machine3.manager.querySingleFotaInfo();
                }

                return;
            case 2:

                super.enter();
                FotaManager mgr = this.machine3.manager;
                LorvevelLogger logger = mgr.logger;
                // Partner connection work runs under timerLock, waiting up to 3000 ms if it is
                // held; on timeout nothing is connected and no error is sent.
                ReentrantLock lock = mgr.timerLock;

                try {
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        logger.d("LorvevelLeaFotaMgr", "function = connectLeaPartnerDevice");
                        HashMap params = new HashMap<>();
                        // params, keyed by the manager's log tag and holding partnerStateCallback,
                        // is used only when a new link has to be created.
                        params.put("LorvevelLeaFotaMgr", mgr.partnerStateCallback);

                        // An already connected label reuses its link from settings instead of
                        // creating a second BleConnection.
                        boolean connected = mgr.settings.isConnected(mgr.label);

                        if (connected) {
                            mgr.partnerLink = mgr.settings.getDeviceLink(mgr.label);
                        } else {
                            mgr.partnerLink = mgr.settings.createLink(new BleConnection(mgr.label), params);
                        }

                        // A null link from either branch is reported as ABNORMALLY_DISCONNECTED;
                        // the state still leaves only on PartnerConnect or Finish.
                        if (mgr.partnerLink == null) {
                            mgr.notifyError(FotaResultCode.ABNORMALLY_DISCONNECTED);
                        }
                    }
                } catch (Exception exception) {
                    logger.e(exception);
                } finally {
                    if (lock.isHeldByCurrentThread()) lock.unlock();
                }
                return;
            case 3:
                super.enter();
                exitMsgId = -1;
                FotaStateMachine finalMachine = this.machine3;
                // The final state runs the same query calls as agent query, dual or single by
                // mode, after reconnection has led here.
                if (finalMachine.dualMode) {
                    finalMachine.manager.queryDualFotaInfo();
                } else {
                    finalMachine.manager.querySingleFotaInfo();
                }
                return;
            case 4:
                super.enter();
                FotaStateMachine idleMachine = this.machine3;
                // In dual mode idle switches the host back to the agent role, so the next run
                // starts on the agent; single mode does nothing more.
                if (idleMachine.dualMode) {
                    idleMachine.manager.switchHost(FotaRole.AGENT);
                    return;
                }
                return;
            case 5:
                super.enter();
                FotaManager partnerManager = this.machine3.manager;
                // Sets partnerMode before startFotaFromPath, the same call agent FOTA makes with
                // partnerMode cleared.
                partnerManager.partnerMode = true;
                partnerManager.startFotaFromPath();
                return;
            case 6:
                super.enter();
                FotaManager hostManager = this.machine3.manager;
                // The host is switched to the partner first; the single-device query then runs,
                // though transitions here reach this state only from dual-mode branches.
                hostManager.switchHost(FotaRole.PARTNER);
                this.machine3.manager.querySingleFotaInfo();
                return;
            default:
                super.enter();

        }
    }

    @Override
    public final boolean processMessage(Message msg) {
        // Each case runs synchronized on this state, so the pending check and any exitMsgId write
        // act as one step against other synchronized calls on it. Every branch returns true,
        // whether or not an event matched.
        switch (this._state_case) {

            case 0: // AgentFotaState
                synchronized (this) {

                    machine3.logger.d("LorvevelLeaFotaStateMachine",
                            "AgentFotaState message: " + msg.what);
                    // An exitMsgId above zero means a transition was already requested, so the
                    // message is deferred to the next state; 0 and -1 let it through.
                    if (exitMsgId > 0) {
                        machine3.deferMessage(msg);
                        machine3.logger.d("LorvevelLeaFotaStateMachine",
                                "AgentFotaState _exitMsgID:" + exitMsgId);
                        return true;
                    }

                    // AgentFota forks by mode: dual goes to partner connect with id 3, while
                    // single skips the partner and commits with id 6.
                    if (msg.what == 16
                            && msg.obj == FotaEvent.AgentFota) {

                        if (this.machine3.dualMode) {
                            exitMsgId = 3;
                            machine3.transitionTo(machine3.connectPartnerState);
                        } else {
                            exitMsgId = 6;
                            machine3.transitionTo(machine3.agentCommitState);
                        }

                    } else if (msg.what == 16
                            && msg.obj == FotaEvent.PartnerFota) {

                        // PartnerFota here also commits with id 6, the same as the single-mode
                        // path.
                        exitMsgId = 6;
                        machine3.transitionTo(machine3.agentCommitState);

                    } else if (msg.what == 16
                            && msg.obj == FotaEvent.Finish) {
                        // Finish uses id 0, which passes exit's >= 0 test and is posted, but
                        // unlike ids above zero it never defers messages.
                        exitMsgId = 0;
                        this.machine3.transitionTo(machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentFotaState msg HANDLED");
                }
                return true;
            case 1: // AgentQueryState
                synchronized (this) {
                    this.machine3.logger
                            .d("LorvevelLeaFotaStateMachine", "AgentQueryState message: " + msg.what);
                    if (this.exitMsgId > 0) {
                        this.machine3.deferMessage(msg);
                        this.machine3.logger
                                .d("LorvevelLeaFotaStateMachine",
                                        "AgentQueryState _exitMsgID:" + this.exitMsgId);
                        return true;
                    }

                    if (msg.what == 16 &&
                            msg.obj == FotaEvent.AgentQuery) {
                        this.exitMsgId = 2;
                        machine3.transitionTo(machine3.agentFotaState);

                    } else if (msg.what == 16 &&
                            msg.obj == FotaEvent.AgentFota) {

                        // Only dual mode acts on AgentFota here; in single mode the event is
                        // consumed without a transition.
                        if (machine3.dualMode) {
                            exitMsgId = 3;
                            machine3.transitionTo(machine3.connectPartnerState);

                        }
                    } else if (msg.what == 16 &&
                            msg.obj == FotaEvent.Finish) {
                        exitMsgId = 0;
                        machine3.transitionTo(machine3.idleState);
                    }

                    machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentQueryState msg HANDLED");
                    return true;
                }
            case 2: // ConnectLeaPartnerState
                synchronized (this) {
                    machine3.logger.d("LorvevelLeaFotaStateMachine",
                            "ConnectLeaPartnerState message: " + msg.what);

                    if (exitMsgId > 0) {
                        machine3.deferMessage(msg);
                        machine3.logger.d("LorvevelLeaFotaStateMachine",
                                "ConnectLeaPartnerState _exitMsgID:" + exitMsgId
                        );
                        return true;
                    }

                    // PartnerConnect moves on to partner query with id 4.
                    if (msg.what == 16 && msg.obj == FotaEvent.PartnerConnect) {

                        exitMsgId = 4;
                        this.machine3.transitionTo(machine3.partnerQueryState);

                    } else if (msg.what == 16 && msg.obj == FotaEvent.Finish) {
                        exitMsgId = 0;
                        machine3.transitionTo(machine3.idleState);
                    }

                    machine3.logger.d("LorvevelLeaFotaStateMachine", "ConnectLeaPartnerState msg HANDLED");
                    return true;
                }

            case 3: // FinalState
                synchronized (this) {
                    machine3.logger
                            .d("LorvevelLeaFotaStateMachine", "FinalState message: " + msg.what);

                    // The test is inverted compared with the other cases but equivalent: at 0 or
                    // -1 the message is handled, and above 0 it is deferred.
                    if (this.exitMsgId <= 0) {
                        if (msg.what == 16 && msg.obj == FotaEvent.Finish) {
                            exitMsgId = 0;
                            // Finish is the only event that leaves the final state; any other
                            // event is logged and consumed.
                            this.machine3.transitionTo(this.machine3.idleState);
                        }
                        machine3.logger.d("LorvevelLeaFotaStateMachine", "FinalState msg HANDLED");
                        return true;
                    }
                    machine3.deferMessage(msg);
                    machine3.logger
                            .d("LorvevelLeaFotaStateMachine", "FinalState _exitMsgID:" + exitMsgId);
                    return true;
                }

            case 4: // IdleState
                synchronized (this) {
                    machine3.logger
                            .d("LorvevelLeaFotaStateMachine", "IdleState message: " + msg.what);
                    if (this.exitMsgId > 0) {
                        this.machine3.deferMessage(msg);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "IdleState _exitMsgID:" + this.exitMsgId);
                        return true;
                    }
                    // Initialize is the only event idle reacts to; it starts a run into agent
                    // query with id 1.
                    if (msg.what == 16
                            && msg.obj == FotaEvent.Initialize) {
                        exitMsgId = 1;
                        this.machine3.transitionTo(this.machine3.agentQueryState);
                    }
                    machine3.logger.d("LorvevelLeaFotaStateMachine", "IdleState msg HANDLED");
                    return true;
                }

            case 5: // PartnerFotaState
                synchronized (this) {
                    machine3.logger.d("LorvevelLeaFotaStateMachine",
                            "PartnerFotaState message: " + msg.what);
                    if (exitMsgId > 0) {
                        machine3.deferMessage(msg);
                        machine3.logger.d("LorvevelLeaFotaStateMachine",
                                        "PartnerFotaState _exitMsgID:" + exitMsgId);
                        return true;
                    }
                    // PartnerFota commits with id 6, the same target as a single-mode agent run.
                    if (msg.what == 16 &&
                            msg.obj == FotaEvent.PartnerFota) {
                        exitMsgId = 6;
                        machine3.transitionTo(machine3.agentCommitState);
                    } else if (msg.what == 16 &&
                            msg.obj == FotaEvent.Finish) {
                        exitMsgId = 0;
                        machine3.transitionTo(machine3.idleState);
                    }
                    machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerFotaState msg HANDLED");
                    return true;
                }

            case 6: // PartnerQueryState
                synchronized (this) {
                    machine3.logger
                            .d("LorvevelLeaFotaStateMachine", "PartnerQueryState message: " + msg.what);
                    if (exitMsgId > 0) {
                        machine3.deferMessage(msg);
                        machine3.logger
                                .d("LorvevelLeaFotaStateMachine",
                                        "PartnerQueryState _exitMsgID:" + exitMsgId);
                        return true;
                    }
                    // PartnerQuery leads to partner FOTA with id 4, the same id partner connect
                    // uses for its transition.
                    if (msg.what == 16
                            && msg.obj == FotaEvent.PartnerQuery) {
                        exitMsgId = 4;
                        this.machine3.transitionTo(this.machine3.partnerFotaState);
                    } else if (msg.what == 16 &&
                            msg.obj == FotaEvent.Finish) {
                        exitMsgId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }
                    machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerQueryState msg HANDLED");
                    return true;
                }
            // Reconnection handling, used for state id 7 and for any id the cases above do not
            // match.
            default:
                synchronized (this) {
                    machine3.logger
                            .d("LorvevelLeaFotaStateMachine", "ReconnectionState message: " + msg.what);
                    if (exitMsgId > 0) {
                        machine3.deferMessage(msg);
                        machine3.logger
                                .d("LorvevelLeaFotaStateMachine",
                                        "ReconnectionState _exitMsgID:" + exitMsgId);
                        return true;
                    }

                    // AgentReconnect goes to the final state with id 8, where the query runs
                    // again.
                    if (msg.what == 16 && msg.obj == FotaEvent.AgentReconnect) {

                        exitMsgId = 8;
                        this.machine3.transitionTo(machine3.finalState);
                    } else if (msg.what == 16 && msg.obj == FotaEvent.Finish) {
                        exitMsgId = 0;
                        machine3.transitionTo(machine3.idleState);
                    }

                    machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState msg HANDLED");
                    return true;
                }
        } // end switch
    }
}
