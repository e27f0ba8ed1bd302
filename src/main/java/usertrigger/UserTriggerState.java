/*
 * Runs each step of the ANC user-trigger flow as one state class, with stateID choosing the
 * behaviour. onEnter starts a timeout and sends the step's commands to the agent and, when m.dual
 * is set, to the partner. processMessage handles replies (message 16, whose obj is a
 * ResponseMessage) and messages 32 to 34. All progress lives in the shared machine m and its agent
 * and partner records, which pass indices and Pz/Sz buffers between states. A state picks its
 * successor by storing an id in exitMsgId before transitionTo, then defers every later message
 * until onExit posts that id to the machine.
 */
package usertrigger;

import android.os.Message;
import android.util.Log;

import com.lorvevel.libNativeAnc1568.NativeAnc1568;

import app.anc2.AncCoefManager;
import role.FotaRole;
import util.ByteUtils;

import java.util.Locale;

/**
 * One state of AncUserTriggerStateMachine; stateID selects which state this instance plays.
 */
public final class UserTriggerState extends PermissionCompat {

    /**
     * Every state instance logs under this one tag, and the log text names the state through
     * stateName.
     */
    private static final String TAG = "AncUserTriggerStateMachine";

    /**
     * Selects the behaviour run by onEnter and processMessage: 0 Calculate, 1 CheckScenario, 2
     * Finish, 3 GetSzData, 4 RecordPz, 5 RecordSzGetPzData, 6 RestoreCoef and 7 UpdateCoef.
     */
    public int stateID;
    /**
     * The two-argument constructor sets this to the same machine as m; the methods here reach the
     * machine only through m.
     */
    public AncUserTriggerStateMachine machine;
    /**
     * Starts as BaseState, and the two-argument constructor replaces it with the step's name; used
     * in the enter and exit logs and returned by getName.
     */
    public volatile String stateName;
    // Hold the outer state machine instance
    public final AncUserTriggerStateMachine m;
    /**
     * Id of the message onExit posts to the machine, with -1 meaning none. While it is positive
     * the handlers defer incoming messages. Values set here: 1 leads to RecordPz, 2 to RecordSz, 3
     * to GetSz, 4 to UpdateCoef or Calculate, 5 to RestoreCoef and 6 to Finish.
     */
    public volatile int exitMsgId;

    /**
     * Base constructor: binds the machine and clears exitMsgId, and stateID stays 0 until the
     * other constructor assigns it.
     */
    public UserTriggerState(AncUserTriggerStateMachine stateMachine, boolean permission, int permIndex) {
        m = stateMachine;
        stateName = "BaseState";
        exitMsgId = -1;
    }

    /**
     * Builds the state for one stateID and picks its display name; the cases are listed out of
     * order, and the default also names id 0 CalculateState.
     */
    public UserTriggerState(AncUserTriggerStateMachine stateMachine, int stateID) {
        this(stateMachine, false, 0);
        this.stateID = stateID;
        this.machine = stateMachine;
        switch (stateID) {
            default:
                stateName = "CalculateState";
                break;
            case 1:
                stateName = "CheckScenarioState";
                break;
            case 3:
                stateName = "GetSzDataState";
                break;
            case 4:
                stateName = "RecordPzState";
                break;
            case 5:
                stateName = "RecordSzGetPzDataState";
                break;
            case 6:
                stateName = "RestoreCoefState";
                break;
            case 7:
                stateName = "UpdateCoefState";
                break;
            case 2:
                stateName = "FinishState";
                break;
        }
    }

    @Override
    public final String getName() {
        return stateName;
    }

    /**
     * Called first in every onEnter branch. Setting -1 means a state entered a second time handles
     * messages again instead of deferring them, and onExit posts nothing unless the state chooses
     * a successor.
     */
    public final void resetExitMsgId() {
        m.logger.d(TAG, "enter " + stateName);
        exitMsgId = -1;
    }

    @Override
    public final void onEnter() {
        // Each branch resets exitMsgId, sets progress text where it has one, starts a timeout
        // sized for that step and sends the step's commands. In dual mode the same command is
        // built again with the partner flag true.
        switch (this.stateID) {
            case 0:
                resetExitMsgId();

                String inputDir = AncCoefManager.inputDir;
                int mobileStatus;
                try {
                    // Reads the restore-on status from the native library. Any exception is logged
                    // and becomes -1, which never matches the value 1 that the coefficient choice
                    // in processMessage tests for.
                    mobileStatus = NativeAnc1568.getMobileStereoRestoreOn();
                } catch (Exception e) {
                    Log.e("b", e.getMessage());
                    mobileStatus = -1;
                }

                m.restoreOnStatus = mobileStatus;
                m.logger.d(TAG, String.format(Locale.US, "CalculateState: mRestoreOnStatus=%d", m.restoreOnStatus));

                m.statusView.setText("Calculating ANC coefficient...");
                // Nothing is calculated on entry; the work waits for message 4 in processMessage.
                // This step gets the longest timeout of all states, 20000.
                m.startTimeout(20000);

                break;

            case 1:
                resetExitMsgId();
                // Sends nothing on entry; handleCheckScenario sends each further command in answer
                // to a reply.
                m.startTimeout(5000);
                break;

            case 3:
                resetExitMsgId();
                m.statusView.setText("Receiving data...");
                m.startTimeout(5000);

                m.logEvent("PullAgentSz");
                // Sz packets are numbered from 1. The agent is pulled first, and handleGetSzData
                // starts the partner only after the agent's last packet.
                m.agent.szPollPacketIndex = 1;
                m.partner.szPollByteIndex = 0;
                m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) start request Sz data, szPollPacketIndex=%d", m.agent.szPollPacketIndex));
                // Requests agent Sz packet 1 with deviceType and sideIndex. handleGetSzData
                // accepts only replies whose payload bytes 3 and 4 echo these two values.
                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, false, m.deviceType, m.sideIndex, m.agent.szPollPacketIndex));

                break;

            case 4:
                resetExitMsgId();
                m.statusView.setText("Recording...");
                m.startTimeout(5000);

                m.logEvent("RecordPz");
                m.logger.d(TAG, "RecordPzState: (both) start record Pz");

                // Asks each side with zero for type, side and packet. handleRecordPz in turn only
                // accepts replies whose bytes 3 and 4 are both 0.
                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, false, 0, 0, 0));
                if (m.dual) {
                    m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, true, 0, 0, 0));
                }

                break;

            case 5:
                resetExitMsgId();
                // 10000 has to cover both the Sz recording and the Pz pull, which runs inside this
                // same state.
                m.startTimeout(10000);

                m.logEvent("RecordSz");
                m.logger.d(TAG, "RecordSzGetPzDataState: (both) start record Sz");

                // Starts Sz recording on each side with sideIndex. The Pz pull is not started
                // here; handleRecordSzGetPzData starts it once every side reports that Sz
                // recording began.
                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, false, 0, m.sideIndex, 0));

                if (m.dual) {
                    m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, true, 0, m.sideIndex, 0));
                }

                break;

            case 6:
                resetExitMsgId();
                m.statusView.setText("Restoring ANC coefficient...");
                m.startTimeout(4000);

                m.logEvent("RestoreCoef");
                m.logger.d(TAG, "RestoreCoefState: (both) start restore coef");
                // Sends the restore command to each side; processMessage case 6 counts one 3604
                // reply per side before moving to Finish.
                m.connection.send(AncUserTriggerStateMachine.buildRestoreCommand(m, false));

                if (m.dual) {
                    m.connection.send(AncUserTriggerStateMachine.buildRestoreCommand(m, true));
                }

                break;

            default:
                resetExitMsgId();
                m.statusView.setText("Updating ANC coefficient...");
                m.startTimeout(4000);

                // Marks that an update was attempted; handleFinish chooses one of the update
                // reasons 0 to 4 only when this is set.
                m.updateCoefRequested = true;
                m.logEvent("UpdateCoef");
                m.logger.d(TAG, "UpdateCoefState: (both) start update coef");
                m.connection.send(AncUserTriggerStateMachine.buildUpdateCommand(m, false));

                if (m.dual) {
                    m.connection.send(AncUserTriggerStateMachine.buildUpdateCommand(m, true));
                }
                break;

            case 2:
                resetExitMsgId();

                // Three entry cases. If the flow is already finished, only a log line is written.
                // If the device aborted, the flow finishes at once with reason 11 and no command.
                // Otherwise UT command 0 goes to each side, and handleFinish waits for the
                // replies.
                if(m.flowFinished) {
                    m.logger.d(TAG, String.format("FinishState mIsFlowFinished=%s", m.flowFinished));
                } else if(m.deviceAborted) {
                    m.flowFinished = true;
                    m.finishReason = 11;
                    AncUserTriggerStateMachine.finishFlow(m);
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW TERMINATED BY DEVICE!!!!");
                } else {
                    m.startTimeout(5000);

                    m.logEvent("EndFlow");
                    m.logger.d(TAG, "FinishState: (both) start finish UT flow");
                    m.connection.send(AncUserTriggerStateMachine.buildUtCommand(m, false, (byte) 0));

                    if (m.dual) {
                        m.connection.send(AncUserTriggerStateMachine.buildUtCommand(m, true, (byte) 0));
                    }
                }
                break;
        }
    }

    @Override
    public final void onExit() {
        m.logger.d(TAG, "exit " + stateName);

        // Posting the stored id makes it arrive at the machine after the transition, where the
        // next state can use it as a trigger. Message.obtain sets m.handler as target and
        // exitMsgId as what.
        if (exitMsgId >= 0) {
            m.logger.d(TAG, "sendMessage " + exitMsgId);
            Message msg = Message.obtain(m.handler, exitMsgId);
            m.sendMessage(msg);
        }
    }


    @Override
    public final boolean processMessage(Message msg) {

        // Every branch returns true, so no message is ever reported as unhandled. The inline
        // synchronized(this) blocks and the synchronized handler methods all lock this same
        // instance.
        switch (stateID) {
            case 0:
                synchronized(this) {
                    m.logger.d(TAG, "CalculateState message: " + msg.what);

                    // Once a successor has been chosen, later messages go back to the machine
                    // through deferMessage instead of being acted on here.
                    if (exitMsgId > 0) {
                        m.deferMessage(msg);
                        m.logger.d(TAG, "CalculateState _exitMsgID:" + exitMsgId);
                        return true;
                    }

                    switch (msg.what) {
                        // Messages 32, 33 and 34 all leave for FinishState with exit id 6.
                        case 32:
                        case 33:
                        case 34:
                            exitMsgId = 6;
                            m.transitionTo(m.finishState);
                            break;
                        // Message 4 starts the calculation. GetSzData posts exit id 4 when it
                        // picks this state and also sends a message 4 directly.
                        case 4:
                            m.logEvent("CalculateAgent");
                            FotaRole agentFotaRole = FotaRole.AGENT;
                            // A null result counts as failure. Otherwise the array is read by
                            // position: [0] mobileStatus int, [1] uuThreshold int, [2] coefficient
                            // bytes, [3] ffGain double, [4] ffGainStatus int.
                            Object[] calculateResult = AncCoefManager.calculateAncFfCoef(agentFotaRole, m.agent.ancMode, m.agent.checkStatus, m.agent.gainLevel, m.agent.earTipLevel, m.agent.uuThreshold);
                            m.logEvent("CalculateAgentDone");

                            Object[] partnerCalculateResult = null;
                            // The partner is computed only in dual mode and only after the agent
                            // succeeded, so a failed agent skips the second computation.
                            if (m.dual && (calculateResult != null)) {
                                m.logEvent("CalculatePartner");
                                FotaRole partnerFotaRole = FotaRole.PARTNER;
                                partnerCalculateResult = AncCoefManager.calculateAncFfCoef(partnerFotaRole, m.partner.ancMode, m.partner.checkStatus, m.partner.gainLevel, m.partner.earTipLevel, m.partner.uuThreshold);
                                m.logEvent("CalculatePartnerDone");
                            }
                            // Success needs an agent result and, in dual mode, a partner result
                            // too. For example, dual mode with an agent result but a null partner
                            // result takes the failure branch and restores.
                            if ((calculateResult != null) && !(m.dual && (partnerCalculateResult == null))) {
                                //for agent
                                m.agent.mobileStatus = (int) calculateResult[0];
                                // The calculated threshold replaces the input threshold passed to
                                // calculateAncFfCoef above.
                                m.agent.uuThreshold = (int) calculateResult[1];
                                m.agent.resultCoef = (byte[]) calculateResult[2];
                                m.agent.ffGain = (double) calculateResult[3];
                                m.agent.ffGainStatus = (int) calculateResult[4];
                                m.logger.d(TAG, String.format(Locale.US, "CalculateState: (%s) mobileStatus=%d, uuThrd=%d, resultCoef=%s, ffGain=%f, ffGainStatus=%d", "agent", m.agent.mobileStatus, m.agent.uuThreshold, ByteUtils.toHex(m.agent.resultCoef), m.agent.ffGain, m.agent.ffGainStatus));
                                //for partner
                                if (m.dual) {
                                    m.partner.mobileStatus = (int) partnerCalculateResult[0];
                                    m.partner.uuThreshold = (int) partnerCalculateResult[1];
                                    m.partner.resultCoef = (byte[]) partnerCalculateResult[2];
                                    m.partner.ffGain = (double) partnerCalculateResult[3];
                                    m.partner.ffGainStatus = (int) partnerCalculateResult[4];
                                    m.logger.d(TAG, String.format(Locale.US, "CalculateState: (%s) mobileStatus=%d, uuThrd=%d, resultCoef=%s, ffGain=%f, ffGainStatus=%d", "partner", m.partner.mobileStatus, m.partner.uuThreshold, ByteUtils.toHex(m.partner.resultCoef), m.partner.ffGain, m.partner.ffGainStatus));
                                }

                                // restore-on mode with mobile status 2: fall back to the default filter
                                if ((m.restoreOnStatus == 1) && ((m.agent.mobileStatus == 2) || (m.partner.mobileStatus == 2))) {
                                    // This branch and the two after it are tested in order, and
                                    // only the first match applies. Each one depends on
                                    // hasDefaultCoef: without a default coefficient calcFailed is
                                    // set, and with one a flag records the reason for
                                    // handleFinish. For example, restoreOnStatus 1 with partner
                                    // mobileStatus 2 sets defaultFilterChosen, and the
                                    // ffGainStatus tests are then skipped.
                                    if(!AncUserTriggerStateMachine.hasDefaultCoef(m)) {
                                        m.calcFailed = true;
                                    } else {
                                        m.defaultFilterChosen = true;
                                    }
                                } else if ((m.agent.ffGainStatus == 2) || (m.partner.ffGainStatus == 2)) {
                                    if(!AncUserTriggerStateMachine.hasDefaultCoef(m)) {
                                        m.calcFailed = true;
                                    } else {
                                        m.mismatchedEarTips = true;
                                    }

                                } else if ((m.agent.ffGainStatus == 3) || (m.partner.ffGainStatus == 3)) {
                                    if(!AncUserTriggerStateMachine.hasDefaultCoef(m)) {
                                        m.calcFailed = true;
                                    } else {
                                        m.looseWearing = true;
                                    }
                                }

                                // If any branch above set calcFailed, the flow goes to RestoreCoef
                                // with exit id 5. Otherwise it goes to UpdateCoef with exit id 4,
                                // and the flags set above only affect the finish reason.
                                if(m.calcFailed){
                                    m.logger.d(TAG, "CalculateState: getDefaultCoef fail");
                                    exitMsgId = 5;
                                    m.transitionTo(m.restoreCoefState);
                                } else {
                                    exitMsgId = 4;
                                    m.transitionTo(m.updateCoefState);
                                }

                            } else {
                                //Calculate fail
                                m.calcFailed = true;
                                m.logger.d(TAG, "CalculateState: Calculate fail");
                                // A failed calculation falls back to restoring. handleFinish
                                // reports it as reason 17 unless a higher-ranked flag is set.
                                exitMsgId = 5;
                                m.transitionTo(m.restoreCoefState);
                                return true;
                            }
                            break;
                    }   // switch

                    m.logger.d(TAG, "CalculateState msg HANDLED");
                    return true;
                }   // synchronized

            case 1:
                return handleCheckScenario(msg);

            case 3:
                return handleGetSzData(msg);

            case 4:
                return handleRecordPz(msg);

            case 5:
                return handleRecordSzGetPzData(msg);

            case 6:
                synchronized(this) {
                    m.logger.d(TAG, "RestoreCoefState message: " + msg.what);

                    if (exitMsgId > 0) {
                        m.deferMessage(msg);
                        m.logger.d(TAG, "RestoreCoefState _exitMsgID:" + exitMsgId);
                        return true;
                    }

                    switch (msg.what) {
                        case 16: {
                            ResponseMessage resp = (ResponseMessage) msg.obj;

                            // Only code 3604 belongs to this step; any other reply is deferred,
                            // not dropped.
                            if (resp.code != 3604) {
                                m.deferMessage(msg);
                                m.logger.d(TAG, "Not Response for RestoreCoefState _exitMsgID:" + exitMsgId);
                                return true;
                            }

                            // An error from either side ends the step at once through
                            // responseError, which Finish reports as reason 14 unless a
                            // higher-ranked flag is set.
                            if (resp.errorCode != 0) {
                                m.responseError = true;
                                exitMsgId = 6;
                                m.transitionTo(m.finishState);
                                return true;
                            }

                            if (resp.code == 3604) {
                                if (resp.partner) {
                                    m.partner.restoreCoefDone = true;

                                } else {
                                    m.agent.restoreCoefDone = true;

                                }

                                // After a restore both sides record the default index read in
                                // CheckScenario; Finish copies the agent's value into
                                // finalAncIndex once ANC is on.
                                m.agent.ancFilterIndex = m.defaultAncIndex;
                                m.partner.ancFilterIndex = m.defaultAncIndex;

                                m.logger.d(TAG, String.format(Locale.US, "RestoreCoefState: (%s) isRestoreCoefDone=%b, ancFilterIndex=%d", (resp.partner ? "partner" : "agent"), (resp.partner ? m.partner.restoreCoefDone : m.agent.restoreCoefDone), resp.partner ? m.defaultAncIndex : m.agent.ancFilterIndex));
                            }

                            // Single mode waits only for the agent, dual mode for both sides. For
                            // example, an agent reply alone in dual mode leaves the state waiting
                            // for the partner.
                            if ((!m.dual && m.agent.restoreCoefDone) || (m.dual && m.agent.restoreCoefDone && m.partner.restoreCoefDone)) {
                                m.logEvent("RestoreCoefDone");
                                exitMsgId = 6;
                                m.transitionTo(m.finishState);
                            }
                            break;
                        }

                        case 32:
                        case 33:
                        case 34:
                            exitMsgId = 6;
                            m.transitionTo(m.finishState);
                            break;
                    }

                    m.logger.d(TAG, "RestoreCoefState msg HANDLED");
                    return true;
                }   // synchronized

            default:
                synchronized(this) {
                    m.logger.d(TAG, "UpdateCoefState message: " + msg.what);

                    if (exitMsgId > 0) {
                        m.deferMessage(msg);
                        m.logger.d(TAG, "UpdateCoefState _exitMsgID:" + exitMsgId);
                        return true;
                    }

                    switch (msg.what) {
                        case 16: {
                            ResponseMessage resp = (ResponseMessage) msg.obj;

                            // Only code 3604 belongs to this step; any other reply is deferred.
                            if (resp.code != 3604) {
                                m.deferMessage(msg);
                                m.logger.d(TAG, "Not Response for UpdateCoefState _exitMsgID:" + exitMsgId);
                                return true;
                            }

                            // An error from either side ends the update at once with
                            // responseError.
                            if (resp.errorCode != 0) {
                                m.responseError = true;
                                exitMsgId = 6;
                                m.transitionTo(m.finishState);
                                return true;
                            }

                            // A 3604 reply shorter than 2 bytes sets no done flag, so the state
                            // keeps waiting for another reply.
                            if ((resp.code == 3604) && (resp.data.length >= 2)) {
                                if (resp.partner) {
                                    m.partner.updateCoefDone = true;

                                } else {
                                    m.agent.updateCoefDone = true;

                                }

                                // Byte 1 of the reply is the filter index now in use, and both
                                // sides record it. The last reply to arrive decides the value.
                                m.targetAncIndex = resp.data[1];
                                m.logger.d(TAG, String.format(Locale.US, "UpdateCoefState: (%s) isUpdateCoefDone=%b, mTargetAncIndex = %d", (resp.partner ? "partner" : "agent"), m.agent.updateCoefDone, m.targetAncIndex));

                                m.agent.ancFilterIndex = m.targetAncIndex;
                                m.partner.ancFilterIndex = m.targetAncIndex;
                            }

                            // Leaves for Finish only when every side has confirmed the update, as
                            // in RestoreCoef.
                            if ((!m.dual && m.agent.updateCoefDone) || (m.dual && m.agent.updateCoefDone && m.partner.updateCoefDone)) {
                                m.logEvent("UpdateCoefDone");
                                exitMsgId = 6;
                                m.transitionTo(m.finishState);
                            }
                            break;
                        }

                        case 32:
                        case 33:
                        case 34:
                            exitMsgId = 6;
                            m.transitionTo(m.finishState);
                            break;
                    }

                    m.logger.d(TAG, "UpdateCoefState msg HANDLED");
                    return true;
                }   // synchronized

            case 2:
                return handleFinish(msg);
        }
    }

    /**
     * Runs the check through replies. A 2305 reply gives the current index and triggers a fixed
     * request. A 3606 reply with byte 3 equal to 2 gives the default index and clears the UT flow
     * on each side. A 3603 subcode 93 reply with bytes 12 and 13 equal to 0x0f,0x00 marks a side
     * as cleared, and 0x0f,0x01 marks its scenario as checked.
     */
    private final synchronized boolean handleCheckScenario(Message msg) {
        m.logger.d(TAG, "CheckScenarioState message: " + msg.what);

        if (exitMsgId > 0) {
            m.deferMessage(msg);
            m.logger.d(TAG, "CheckScenarioState _exitMsgID:" + exitMsgId);
            return true;
        }

        switch (msg.what) {
            case 16: {
                ResponseMessage resp = (ResponseMessage) msg.obj;

                // Only codes 3603, 2305 and 3606 belong here; all other replies are deferred.
                if ((resp.code != 3603) && (resp.code != 2305) && (resp.code != 3606)) {
                    m.deferMessage(msg);
                    m.logger.d(TAG, "Not Response for CheckScenarioState _exitMsgID:" + exitMsgId);
                    return true;
                }

                // Failure is read differently per code. For 2305 it is a non-zero payload byte 8,
                // and only when the payload has at least 9 bytes. For the other codes it is a
                // non-zero errorCode. Either case sets checkScenarioFailed, which Finish ranks
                // first as reason 12.
                if (((resp.code == 2305) && (resp.payload.length >= 9) && (resp.payload[8] != 0x00)) ||
                        ((resp.code != 2305) && (resp.errorCode != 0x00))) {
                    m.checkScenarioFailed = true;
                    exitMsgId = 6;
                    m.transitionTo(m.finishState);
                    return true;
                }

                if ((resp.code == 2305) && (resp.payload.length >= 10)) {
                    // Both sides start on the device's current filter index. Unless Restore or
                    // Update replaces it later, this is the value Finish copies into
                    // finalAncIndex.
                    m.currentAncIndex = resp.payload[9];
                    m.logger.d(TAG, String.format(Locale.US, "CheckScenarioState: mCurrentAncIndex=%d", m.currentAncIndex));
                    m.agent.ancFilterIndex = m.currentAncIndex;
                    m.partner.ancFilterIndex = m.currentAncIndex;
                    // request UT status
                    m.logger.d(TAG, "CheckScenarioState: get UT status");
                    // Sends a fixed request frame, logged as the UT status request; the 3606
                    // branch below logs GetUTStatusDone.
                    m.connection.send(new byte[]{5, 90, 8, 0, 22, 14, 2, 3, 0, 2, 0, 1});
                } else if ((resp.code == 3606) && (resp.data.length >= 11) && (resp.data[3] == 0x02)) {
                    m.logEvent("GetUTStatusDone");
                    m.defaultAncIndex = resp.data[10];
                    m.logger.d(TAG, String.format(Locale.US, "CheckScenarioState: mDefaultAncIndex=%d", m.defaultAncIndex));
                    m.logger.d(TAG, "CheckScenarioState: (both) clear UT flow");
                    // UT command 0 clears the flow on each side; the next branch counts each
                    // side's 3603 acknowledgement.
                    m.connection.send(AncUserTriggerStateMachine.buildUtCommand(m, false, (byte) 0));
                    if (m.dual) {
                        m.connection.send(AncUserTriggerStateMachine.buildUtCommand(m, true, (byte) 0));
                    }
                } else if ((resp.code == 3603) && (resp.subCode == 93) && (resp.data.length >= 14) && (resp.data[12] == 0x0f) && (resp.data[13] == 0x00)) {
                    if (resp.partner) {
                        m.partner.clearFlowDone = true;
                    } else {
                        m.agent.clearFlowDone = true;
                    }
                    m.logger.d(TAG, String.format(Locale.US, "CheckScenarioState: (%s) isClearFlowDone=%s", (resp.partner ? "partner" : "agent"), (resp.partner ? m.partner.clearFlowDone : m.agent.clearFlowDone)));
                    // UT command 1, which starts the scenario check, goes out only after every
                    // side has cleared. In dual mode the agent's acknowledgement alone sends
                    // nothing.
                    if ((!m.dual && m.agent.clearFlowDone) || (m.dual && m.agent.clearFlowDone && m.partner.clearFlowDone)) {
                        m.logger.d(TAG, "CheckScenarioState: (both) start check scenario");
                        m.connection.send(AncUserTriggerStateMachine.buildUtCommand(m, false, (byte) 1));
                        if (m.dual) {
                            m.connection.send(AncUserTriggerStateMachine.buildUtCommand(m, true, (byte) 1));
                        }
                    }
                } else if ((resp.code == 3603) && (resp.subCode == 93) && (resp.data.length >= 14) && (resp.data[12] == 0x0f) && (resp.data[13] == 0x01)) {
                    if (resp.partner) {
                        m.partner.checkScenarioDone = true;
                    } else {
                        m.agent.checkScenarioDone = true;
                    }
                    m.logger.d(TAG, String.format(Locale.US, "CheckScenarioState: (%s) isCheckScenario=%s", (resp.partner ? "partner" : "agent"), (resp.partner ? m.partner.checkScenarioDone : m.agent.checkScenarioDone)));
                }

                // Every side needs both the cleared and the checked flag. This test runs after
                // every accepted reply, including replies that matched none of the branches above.
                if ((!m.dual && m.agent.checkScenarioDone && m.agent.clearFlowDone) || (m.dual && m.agent.checkScenarioDone && m.agent.clearFlowDone && m.partner.checkScenarioDone && m.partner.clearFlowDone)) {
                    exitMsgId = 1;
                    m.transitionTo(m.recordPzState);
                    m.logEvent("CheckScenarioDone");
                }
                break;
            }

            case 32:
            case 33:
            case 34:
                exitMsgId = 6;
                m.transitionTo(m.finishState);
                break;
        }

        m.logger.d(TAG, "CheckScenarioState msg HANDLED");
        return true;
    }

    private final synchronized boolean handleGetSzData(Message msg) {
        m.logger.d(TAG, "GetSzDataState message: " + msg.what);

        if (exitMsgId > 0) {
            m.deferMessage(msg);
            m.logger.d(TAG, "GetSzDataState _exitMsgID:" + exitMsgId);
            return true;
        }

        switch (msg.what) {
            case 16: {
                ResponseMessage resp = (ResponseMessage) msg.obj;

                // Only code 3606 belongs to this step; other replies are deferred.
                if (resp.code != 3606) {
                    m.deferMessage(msg);
                    m.logger.d(TAG, "Not Response for GetSzDataState _exitMsgID:" + exitMsgId);
                    return true;
                }

                if (resp.getErrorCode() != 0) {
                    m.responseError = true;
                    exitMsgId = 6;
                    m.transitionTo(m.finishState);
                    return true;
                }

                // Accepts only subcode 93 replies of at least 9 bytes whose bytes 3 and 4 echo
                // deviceType and sideIndex. Byte 5 must equal the packet number that side expects,
                // so a repeated or out-of-order packet is ignored without a new request.
                if ((resp.subCode == 93) && (resp.getErrorCode() == 0) && (resp.getPayload().length >= 9) && (resp.getPayload()[3] == m.deviceType) && (resp.getPayload()[4] == m.sideIndex)) {
                    try {
                        if (!resp.isPartner() && (resp.getPayload()[5] == m.agent.szPollPacketIndex)) {
                            m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) szPollPacketIndex=%d, payload_length=%d", m.agent.szPollPacketIndex, resp.getPayload().length - 8));
                            // Data starts at payload offset 8 and is appended at szPollByteIndex.
                            // For example, a 108-byte payload copies 100 bytes, the packet index
                            // goes from 1 to 2 and the byte index from 0 to 100. A copy that
                            // overruns szData, or a null szData, throws and ends in the wrongData
                            // branch below.
                            System.arraycopy(resp.getPayload(), 8, m.agent.szData, m.agent.szPollByteIndex, resp.getPayload().length - 8);
                            m.agent.szPollPacketIndex++;
                            m.agent.szPollByteIndex += resp.getPayload().length - 8;
                            m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) szPollByteIndex=%d", m.agent.szPollByteIndex));
                            // The pull is done after the packet numbered szDataPacketCount. With a
                            // count of 3, packet 3 raises the index to 4, which is greater, so no
                            // packet 4 is requested.
                            if (m.agent.szPollPacketIndex > m.agent.szDataPacketCount) {
                                m.logEvent("PullAgentSzDone");
                                m.agent.szPollDone = true;
                                m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) isPollSzDone=%s", m.agent.szPollDone));
                                m.onSzPullDone(false);
                            } else {
                                m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) start request Sz data, szPollPacketIndex=%d", m.agent.szPollPacketIndex));
                                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, false, m.deviceType, m.sideIndex, m.agent.szPollPacketIndex));
                            }

                            // The partner pull starts only once the agent has finished, and its
                            // packet and byte counters are reset first.
                            if (m.dual && m.agent.szPollDone) {
                                m.logEvent("PullPartnerSz");
                                m.partner.szPollPacketIndex = 1;
                                m.partner.szPollByteIndex = 0;
                                m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) start request Sz data, szPollPacketIndex=%d", m.partner.szPollPacketIndex));
                                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, true, m.deviceType, m.sideIndex, m.partner.szPollPacketIndex));
                            }

                        } else if (resp.isPartner() && (resp.getPayload()[5] == m.partner.szPollPacketIndex)) {
                            m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) szPollPacketIndex=%d, payload_length=%d", m.partner.szPollPacketIndex, resp.getPayload().length - 8));
                            System.arraycopy(resp.getPayload(), 8, m.partner.szData, m.partner.szPollByteIndex, resp.getPayload().length - 8);
                            m.partner.szPollPacketIndex++;
                            m.partner.szPollByteIndex += resp.getPayload().length - 8;
                            m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) szPollByteIndex=%d", m.partner.szPollByteIndex));
                            if (m.partner.szPollPacketIndex > m.partner.szDataPacketCount) {
                                m.logEvent("PullPartnerSzDone");
                                m.partner.szPollDone = true;
                                m.logger.d(TAG, "GetSzDataState: (partner) isPollSzDone=" + m.partner.szPollDone);
                                m.onSzPullDone(true);
                            } else {
                                m.logger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) start request Sz data, szPollPacketIndex=%d", m.partner.szPollPacketIndex));
                                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, true, m.deviceType, m.sideIndex, m.partner.szPollPacketIndex));
                            }
                        }
                    } catch (Exception e) {
                        m.logger.d(TAG, "GetSzDataState: ERROR_WRONG_DATA");
                        m.wrongData = true;
                        exitMsgId = 6;
                        m.transitionTo(m.finishState);
                    }
                }

                // Leaving needs szPollDone and szReceived on every side; this class only reads
                // szReceived.
                if (((!m.dual && m.agent.szPollDone && m.agent.szReceived) || (m.dual && m.agent.szPollDone && m.agent.szReceived && m.partner.szPollDone && m.partner.szReceived))) {
                    // A checkStatus of 2 or 4, or a filterStatus of 2, on either side skips the
                    // calculation and applies the dual default coefficients. Otherwise ancMode 2
                    // on either side applies the plain default, and in all other cases Calculate
                    // runs. Both default paths go to RestoreCoef with calcFailed when no default
                    // coefficient exists.
                    if (m.agent.checkStatus != 2 && m.agent.checkStatus != 4 && m.agent.filterStatus != 2 && m.partner.checkStatus != 2 && m.partner.checkStatus != 4 && m.partner.filterStatus != 2) {
                        if ((m.agent.ancMode == 2) || (m.partner.ancMode == 2)) {
                            if(!AncUserTriggerStateMachine.hasDefaultCoef(m)) {
                                m.calcFailed = true;
                                m.logger.d(TAG, "GetSzDataState: getDefaultCoef fail");
                                exitMsgId = 5;
                                m.transitionTo(m.restoreCoefState);
                            } else {
                                // setDefaultCoef
                                AncUserTriggerStateMachine.applyDefaultCoef(m);
                                exitMsgId = 4;
                                m.transitionTo(m.updateCoefState);
                            }
                        } else {
                            // The exit id 4 posted by onExit and the message 4 sent below both
                            // reach CalculateState, whose case 4 starts the calculation.
                            exitMsgId = 4;
                            m.transitionTo(m.calculateState);

                            Message tmpMsg = new Message();
                            tmpMsg.what = 4;
                            m.sendMessage(tmpMsg);
                        }

                    } else {
                        if(!AncUserTriggerStateMachine.hasDefaultCoef(m)) {
                            m.calcFailed = true;
                            m.logger.d(TAG, "GetSzDataState: getDefaultCoef fail");
                            exitMsgId = 5;
                            m.transitionTo(m.restoreCoefState);
                        } else {
                            // setDefaultCoef
                            AncUserTriggerStateMachine.applyDefaultCoefDual(m);
                            exitMsgId = 4;
                            m.transitionTo(m.updateCoefState);
                        }
                    }
                }

                break;
            }

            case 32:
            case 33:
            case 34:
                exitMsgId = 6;
                m.transitionTo(m.finishState);
                break;
        }

        m.logger.d(TAG, "GetSzDataState msg HANDLED");
        return true;
    }

    private final synchronized boolean handleRecordPz(Message msg) {
        m.logger.d(TAG, "RecordPzState message: " + msg.what);

        if (exitMsgId > 0) {
            m.deferMessage(msg);
            m.logger.d(TAG, "RecordPzState _exitMsgID:" + exitMsgId);
            return true;
        }

        switch (msg.what) {
            case 16: {
                ResponseMessage resp = (ResponseMessage) msg.obj;

                // Only code 3606 belongs to this step; other replies are deferred.
                if (resp.code != 3606) {
                    m.deferMessage(msg);
                    m.logger.d(TAG, "Not Response for RecordPzState _exitMsgID:" + exitMsgId);
                    return true;
                }

                // Any error reply in this step is recorded as silenceEnv, which Finish reports as
                // reason 13 unless a higher-ranked flag is set.
                if (resp.errorCode != 0) {
                    m.silenceEnv = true;
                    exitMsgId = 6;
                    m.transitionTo(m.finishState);
                    return true;
                }

                // Subcode 91 only records that recording started. The step advances on subcode 93,
                // so startRecordPz is not needed to move on.
                if ((resp.subCode == 91) && (resp.errorCode == 0) && (resp.data.length >= 11) && (resp.data[3] == 0) && (resp.data[4] == 0)) {
                    if (resp.partner) {
                        m.partner.startRecordPz = true;
                    } else {
                        m.agent.startRecordPz = true;
                    }
                    m.logger.d(TAG, String.format(Locale.US, "RecordPzState: (%s) isStartRecordPz=%b", (resp.partner ? "partner" : "agent"), (resp.partner ? m.partner.startRecordPz : m.agent.startRecordPz)));

                } else if ((resp.subCode == 93) && (resp.errorCode == 0) && (resp.data.length >= 11) && (resp.data[3] == 0) && (resp.data[4] == 0)) {
                    if (resp.partner) {
                        m.partner.recordPzDone = true;
                        // Subcode 93 carries the packet count in byte 8 and the data size, built
                        // by ByteUtils.bytesToInt from bytes 10 and 9. pzData is allocated at that
                        // size here, and the Pz pull in RecordSzGetPzData fills it.
                        m.partner.pzDataPacketCount = resp.data[8];
                        m.partner.pzDataSize = ByteUtils.bytesToInt(resp.data[10], resp.data[9]);
                        m.partner.pzData = new byte[m.partner.pzDataSize];

                    } else {
                        m.agent.recordPzDone = true;
                        m.agent.pzDataPacketCount = resp.data[8];
                        m.agent.pzDataSize = ByteUtils.bytesToInt(resp.data[10], resp.data[9]);
                        m.agent.pzData = new byte[m.agent.pzDataSize];

                    }
                    m.logger.d(TAG, String.format(Locale.US, "RecordPzState: (%s) isRecordPzDone=%b, pzDataPacketCnt=%d, pzDataSize=%d", (resp.partner ? "partner" : "agent"), (resp.partner ? m.partner.recordPzDone : m.agent.recordPzDone), (resp.partner ? m.partner.pzDataPacketCount : m.agent.pzDataPacketCount), (resp.partner ? m.partner.pzDataSize : m.agent.pzDataSize)));
                }

                // Moves to RecordSzGetPzData with exit id 2 once every side has finished recording
                // Pz.
                if ((!m.dual && m.agent.recordPzDone) || (m.dual && m.agent.recordPzDone && m.partner.recordPzDone)) {
                    exitMsgId = 2;
                    m.transitionTo(m.recordSzState);
                    m.logEvent("RecordPzDone");
                }
                break;
            }

            case 32:
            case 33:
            case 34:
                exitMsgId = 6;
                m.transitionTo(m.finishState);
                break;
        }

        m.logger.d(TAG, "RecordPzState msg HANDLED");
        return true;
    }

    private final synchronized boolean handleRecordSzGetPzData(Message msg) {
        m.logger.d(TAG, "RecordSzGetPzDataState message: " + msg.what);

        if (exitMsgId > 0) {
            m.deferMessage(msg);
            m.logger.d(TAG, "RecordSzGetPzDataState _exitMsgID:" + exitMsgId);
            return true;
        }

        switch (msg.what) {
            case 16: {
                ResponseMessage resp = (ResponseMessage) msg.obj;

                // Only code 3606 belongs to this step; other replies are deferred.
                if (resp.code != 3606) {
                    m.deferMessage(msg);
                    m.logger.d(TAG, "Not Response for RecordSzGetPzDataState _exitMsgID:" + exitMsgId);
                    return true;
                }

                if (resp.getErrorCode() != 0) {
                    m.responseError = true;
                    exitMsgId = 6;
                    m.transitionTo(m.finishState);
                    return true;
                }

                // The branches are told apart by subcode and payload bytes 3 and 4. Bytes 0 and
                // sideIndex mark Sz started (91) and Sz done (93), while deviceType and 0 mark a
                // Pz data packet. The Sz-done test comes first, so when deviceType and sideIndex
                // are both 0 a subcode 93 reply counts as Sz done.
                if ((resp.subCode == 91) && (resp.getErrorCode() == 0) && (resp.getPayload().length >= 5) && (resp.getPayload()[3] == 0) && (resp.getPayload()[4] == m.sideIndex)) {
                    if (resp.isPartner()) {
                        m.partner.startRecordSz = true;
                    } else {
                        m.agent.startRecordSz = true;
                    }
                    m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (%s) isStartRecordSz=%b", (resp.isPartner() ? "partner" : "agent"), (resp.isPartner() ? m.partner.startRecordSz : m.agent.startRecordSz)));

                } else if ((resp.subCode == 93) && (resp.getErrorCode() == 0) && (resp.getPayload().length >= 11) && (resp.getPayload()[3] == 0) && (resp.getPayload()[4] == m.sideIndex)) {
                    if (resp.isPartner()) {
                        m.logEvent("RecordPartnerSzDone");
                        m.partner.szRecordDone = true;
                        // The Sz packet count and size are read as in RecordPz. szData is
                        // allocated here and filled later in GetSzData.
                        m.partner.szDataPacketCount = resp.getPayload()[8];
                        m.partner.szDataSize = ByteUtils.bytesToInt(resp.getPayload()[10], resp.getPayload()[9]);
                        m.partner.szData = new byte[m.partner.szDataSize];

                    } else {
                        m.logEvent("RecordAgentSzDone");
                        m.agent.szRecordDone = true;
                        m.agent.szDataPacketCount = resp.getPayload()[8];
                        m.agent.szDataSize = ByteUtils.bytesToInt(resp.getPayload()[10], resp.getPayload()[9]);
                        m.agent.szData = new byte[m.agent.szDataSize];

                    }
                    m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (%s) szDataPacketCnt=%d, szDataSize=%d", (resp.isPartner() ? "partner" : "agent"), (resp.isPartner() ? m.partner.szDataPacketCount : m.agent.szDataPacketCount), (resp.isPartner() ? m.partner.szDataSize : m.agent.szDataSize)));

                } else if ((resp.subCode == 93) && (resp.getErrorCode() == 0) && (resp.getPayload().length >= 9) && (resp.getPayload()[3] == m.deviceType) && (resp.getPayload()[4] == 0)) {
                    try {
                        if (!resp.isPartner() && (resp.getPayload()[5] == m.agent.pzPollPacketIndex)) {
                            m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) pzPollPacketIndex=%d, payload_length=%d", m.agent.pzPollPacketIndex, resp.getPayload().length - 8));
                            // Same framing as the Sz pull: data follows offset 8 and is appended
                            // at pzPollByteIndex. Byte 5 must match the expected packet number,
                            // and any exception from the copy ends the flow with wrongData.
                            System.arraycopy(resp.getPayload(), 8, m.agent.pzData, m.agent.pzPollByteIndex, resp.getPayload().length - 8);
                            m.agent.pzPollPacketIndex++;
                            m.agent.pzPollByteIndex += resp.getPayload().length - 8;
                            m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) pzPollByteIndex=%d", m.agent.pzPollByteIndex));
                            // The pull is done once the index passes pzDataPacketCount; otherwise
                            // the next packet is requested straight away.
                            if (m.agent.pzPollPacketIndex > m.agent.pzDataPacketCount) {
                                m.agent.pzPollDone = true;
                                m.onPzPullDone(false);
                            } else {
                                m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) start request Pz data, pzPollPacketIndex=%d", m.agent.pzPollPacketIndex));
                                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, false, m.deviceType, 0, m.agent.pzPollPacketIndex));
                            }

                            // The partner Pz pull starts only after the agent's pull is done.
                            if (m.dual && m.agent.pzPollDone) {
                                m.logEvent("PullAgentPzDataDone");
                                m.logEvent("PullPartnerPzData");
                                m.partner.pzPollPacketIndex = 1;
                                m.partner.pzPollByteIndex = 0;
                                m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) start request Pz data, pzPollPacketIndex=%d", m.partner.pzPollPacketIndex));
                                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, true, m.deviceType, 0, m.partner.pzPollPacketIndex));
                            }

                        } else if (resp.isPartner() && (resp.getPayload()[5] == m.partner.pzPollPacketIndex)) {
                            m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) pzPollPacketIndex=%d, payload_length=%d", m.partner.pzPollPacketIndex, resp.getPayload().length - 8));
                            System.arraycopy(resp.getPayload(), 8, m.partner.pzData, m.partner.pzPollByteIndex, resp.getPayload().length - 8);
                            m.partner.pzPollPacketIndex++;
                            m.partner.pzPollByteIndex += resp.getPayload().length - 8;
                            m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) pzPollByteIndex=%d", m.partner.pzPollByteIndex));
                            if (m.partner.pzPollPacketIndex > m.partner.pzDataPacketCount) {
                                m.logEvent("PullPartnerPzDataDone");
                                m.partner.pzPollDone = true;
                                m.onPzPullDone(true);
                            } else {
                                m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) start request partner Pz data, pzPollPacketIndex=%d", m.partner.pzPollPacketIndex));
                                m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, true, m.deviceType, 0, m.partner.pzPollPacketIndex));
                            }
                        }
                    } catch (Exception e) {
                        m.logger.d(TAG, "RecordSzGetPzDataState: ERROR_WRONG_DATA");
                        m.wrongData = true;
                        exitMsgId = 6;
                        m.transitionTo(m.finishState);
                    }
                }

                // recording of Sz has started on every side: begin pulling the agent's Pz data
                if (((!m.dual && m.agent.startRecordSz) || (m.dual && m.agent.startRecordSz && m.partner.startRecordSz)) && (m.agent.pzPollPacketIndex == 0)) {
                    // A pzPollPacketIndex of 0 means the agent pull has not begun. This test runs
                    // on every reply, but setting the index to 1 below makes the start happen only
                    // once.
                    m.logEvent("RecordSzStartNotify");
                    m.logEvent("PullAgentPzData");
                    m.agent.pzPollPacketIndex = 1;
                    m.partner.pzPollByteIndex = 0;
                    m.logger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) start request partner Pz data, pzPollPacketIndex=%d", m.agent.pzPollPacketIndex));
                    m.connection.send(AncUserTriggerStateMachine.buildDataRequest(m, false, m.deviceType, 0, m.agent.pzPollPacketIndex));
                }

                // Leaving for GetSzData with exit id 3 needs, on every side, Sz recording done,
                // the Pz pull done, and the pzReady and pzNotified flags, which this class only
                // reads.
                if ((!m.dual && m.agent.szRecordDone && m.agent.pzPollDone && m.agent.pzReady && m.agent.pzNotified) || (m.dual && m.agent.szRecordDone && m.agent.pzPollDone && m.agent.pzReady && m.agent.pzNotified && m.partner.szRecordDone && m.partner.pzPollDone && m.partner.pzReady && m.partner.pzNotified)) {
                    exitMsgId = 3;
                    m.transitionTo(m.getSzState);
                }

                break;
            }

            case 32:
            case 33:
            case 34:
                exitMsgId = 6;
                m.transitionTo(m.finishState);
                break;
        }

        m.logger.d(TAG, "RecordSzGetPzDataState msg HANDLED");
        return true;
    }

    private final synchronized boolean handleFinish(Message msg) {

        m.logger.d(TAG, "FinishState message: " + msg.what);

        // Once flowFinished is set every message is consumed here, so finishFlow is not reached a
        // second time through this handler.
        if (m.flowFinished) {
            m.logger.d(TAG, String.format(Locale.US, "FinishState mIsFlowFinished=%s", m.flowFinished));
            return true;
        }

        if (exitMsgId > 0) {
            m.deferMessage(msg);
            m.logger.d(TAG, "FinishState _exitMsgID:" + exitMsgId);
            return true;
        }

        switch (msg.what) {
            case 16: {
                ResponseMessage resp = (ResponseMessage) msg.obj;

                // Only 3603 and 3590 replies belong here, and a 3603 subcode 91 reply whose data
                // begins 2,1 is deferred as well.
                if ((resp.code != 3603) && (resp.code != 3590)) {
                    m.deferMessage(msg);
                    m.logger.d(TAG, "Not Response for FinishState _exitMsgID:" + exitMsgId);
                    return true;
                }

                if ((resp.code == 3603) && (resp.subCode == 91) && (resp.data.length >= 2) && (resp.data[0] == 2) && (resp.data[1] == 1)) {
                    m.deferMessage(msg);
                    m.logger.d(TAG, "Not Response for FinishState _exitMsgID:" + exitMsgId);
                    return true;
                }

                // An error reply finishes at once with reason 14 and does not wait for ANC to turn
                // on.
                if (resp.errorCode != 0) {
                    m.responseError = true;
                    m.finishReason = 14;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW STOPPED BY RESPONSE ERROR!!!!");
                    m.flowFinished = true;
                    AncUserTriggerStateMachine.finishFlow(m);
                    return true;
                }

                // The same 0x0f,0x00 acknowledgement as in CheckScenario, here answering UT
                // command 0 sent on entry. When every side has acknowledged, a single ANC-on
                // command is sent, with no separate partner copy.
                if ((resp.code == 3603) && (resp.subCode == 93) && (resp.data.length >= 14) && (resp.data[12] == 0x0f) && (resp.data[13] == 0x00)) {
                    if (resp.partner) {
                        m.partner.finishFlowDone = true;
                    } else {
                        m.agent.finishFlowDone = true;
                    }
                    m.logger.d(TAG, String.format(Locale.US, "FinishState: (%s) isFinishFlowDone=%s", (resp.partner ? "partner" : "agent"), (resp.partner ? m.partner.finishFlowDone : m.agent.finishFlowDone)));
                    if ((!m.dual && m.agent.finishFlowDone) || (m.dual && m.agent.finishFlowDone && m.partner.finishFlowDone)) {
                        m.logEvent("AncOn");
                        m.logger.d(TAG, "FinishState: (both sync) start ANC on");
                        m.connection.send(AncUserTriggerStateMachine.buildAncOnCommand(m));
                    }
                } else if (((resp.code == 3590) && (resp.data[0] == 0x0a)) || ((resp.code == 3590) && (resp.data[0] == 0x0b))) {
                    m.logEvent("AncOnDone");
                    m.agent.ancOnDone = true;
                    m.partner.ancOnDone = true;
                    m.finalAncIndex = m.agent.ancFilterIndex;
                }

                // Keeps waiting while a side that ran the scenario check has not yet acknowledged
                // the finish command. A side whose checkScenarioDone is false is not waited for.
                if ((m.agent.checkScenarioDone && !m.agent.finishFlowDone) || (m.dual && m.partner.checkScenarioDone && !m.partner.finishFlowDone)) {
                    return true;
                }

                // Then waits for ANC on; until it arrives, replies are consumed without finishing.
                if (!m.agent.ancOnDone) {
                    return true;
                }

                // Reasons are ranked and the first set flag wins: 12 check failed, 10 user, 16
                // timeout, 13 silence, 14 response error, 15 wrong data, 17 calculate fail. For an
                // update the order is then 2 default filter, 3 ear tips, 1 restore, 4 loose
                // wearing, and otherwise 0. With no flag set and no update requested, finishReason
                // keeps its earlier value.
                if (m.checkScenarioFailed) {
                    m.finishReason = 12;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW TERMINATED BY CHECK SCENARIO FAIL!!!!");

                } else if (m.userAborted) {
                    m.finishReason = 10;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW TERMINATED BY USER!!!!");

                } else if (m.timedOut) {
                    m.finishReason = 16;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW STOPPED BY TIMEOUT!!!!");

                } else if (m.silenceEnv) {
                    m.finishReason = 13;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW STOPPED BY SILENCE ENVIRONMENT!!!!");

                } else if (m.responseError) {
                    m.finishReason = 14;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW STOPPED BY RESPONSE ERROR!!!!");

                } else if (m.wrongData) {
                    m.finishReason = 15;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW STOPPED BY WRONG DATA!!!!");

                } else if (m.calcFailed) {
                    m.finishReason = 17;
                    m.logger.d(TAG, "ANC USER TRIGGER FLOW FINISHED (CALCULATE FAIL)!!!!");
                } else if (m.updateCoefRequested) {
                    if (m.defaultFilterChosen) {
                        m.finishReason = 2;
                        m.logger.d(TAG, "ANC USER TRIGGER FLOW FINISHED (CHOOSE TO DEFAULT FILTER)!!!!");

                    } else if (m.mismatchedEarTips) {
                        m.finishReason = 3;
                        m.logger.d(TAG, "ANC USER TRIGGER FLOW FINISHED (MISMATCHED EAR TIPS)!!!!");

                    } else if (m.restoreChosen) {
                        m.finishReason = 1;
                        m.logger.d(TAG, "ANC USER TRIGGER FLOW FINISHED (RESTORE COEF)!!!!");

                    } else if (m.looseWearing) {
                        m.finishReason = 4;
                        m.logger.d(TAG, "ANC USER TRIGGER FLOW FINISHED (LOOSE_WEARING)!!!!");

                    } else {
                        m.finishReason = 0;
                        m.logger.d(TAG, "ANC USER TRIGGER FLOW FINISHED (UPDATE COEF)!!!!");

                    }
                }

                // Marks the flow finished before calling finishFlow, so any later message is
                // swallowed by the check at the top.
                m.flowFinished = true;
                AncUserTriggerStateMachine.finishFlow(m);
                break;
            }

            // In this state only message 32 is acted on, as a forced stop with reason 16, the same
            // reason as a timeout. Messages 33 and 34 are only logged.
            case 32:
                m.flowFinished = true;
                m.finishReason = 16;
                m.logger.d(TAG, "ANC USER TRIGGER FLOW STOPPED FORCIBLY BY NO RESPONSE!!!!");
                AncUserTriggerStateMachine.finishFlow(m);
                break;
        }

        m.logger.d(TAG, "FinishState msg HANDLED");
        return true;
    }
}
