package usertrigger;

import android.os.HandlerThread;
import android.os.Message;

import app.anc.AncListener;
import app.anc.AncManager;
import app.anc.callback.StageCallback;
import app.anc2.AncCoefManager;
import app.anc2.AncUserTriggerSettings;
import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;
import app.peq.model.BytePair;
import app.protocol.Command;
import packet.CommandPacket;
import role.FotaRole;
import statemachine.HaltingState;
import statemachine.LogRecords;
import statemachine.QuittingState;
import statemachine.StateMachine;
import statemachine.StateMachineHandler;
import statemachine.StateNode;
import util.ByteUtils;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

/**
 * Runs the ANC user trigger flow on both earbuds: check the scenario, record Pz, record Sz while
 * the Pz data is pulled, pull the Sz data, calculate the feed-forward coefficient, write it (or
 * restore the default one), then end the flow and turn ANC on. The states are UserTriggerState
 * instances. Commands go out on the link as whole frames, the partner's through the relay; the
 * replies come back through StartUserTriggerStage as message 16 with a ResponseMessage. Message 32
 * is the state timeout, 34 a stop by the user. At the end the listeners get the result through
 * onUserTriggerCoefUpdate and the callback lets the ANC manager move on.
 */
public final class AncUserTriggerStateMachine extends StateMachine {

    private static final String TAG = "AncUserTriggerStateMachine";

    /**
     * Data type byte of the pull requests.
     */
    public static final byte DATA_TYPE_PULL = 1;
    /**
     * Selector byte of the Sz recording and data; 0 selects Pz.
     */
    public static final byte SELECT_SZ = 1;

    /**
     * Progress of one earbud.
     */
    public static final class BudData {
        public boolean clearFlowDone;
        public boolean checkScenarioDone;
        public boolean startRecordPz;
        public boolean recordPzDone;
        public int pzDataPacketCount;
        public int pzDataSize;
        public byte[] pzData;
        public int pzPollPacketIndex;
        public int pzPollByteIndex;
        public boolean pzPollDone;
        public boolean pzReady;
        public boolean pzNotified;
        public boolean startRecordSz;
        public boolean szRecordDone;
        public int szDataPacketCount;
        public int szDataSize;
        public byte[] szData;
        public int szPollPacketIndex;
        public int szPollByteIndex;
        public boolean szPollDone;
        public boolean szReceived;
        public boolean updateCoefDone;
        public boolean restoreCoefDone;
        public boolean finishFlowDone;
        public boolean ancOnDone;
        /**
         * The filter ANC is turned on with at the end; 0 keeps the one the earbud has selected.
         */
        public int ancFilterIndex;
        /**
         * Reported by the earbud with the scenario check: its ANC mode (2 asks for the default
         * coefficient), gain and ear tip levels, user-unaware threshold and filter status.
         */
        public int ancMode;
        public float gainLevel;
        public float earTipLevel;
        public int uuThreshold = -1;
        public int filterStatus;
        /**
         * Pz status from the Pz data (2 loose fit, 4 no usable data).
         */
        public int checkStatus;
        public int mobileStatus;
        public byte[] resultCoef;
        public byte[] defaultCoef;
        public double ffGain;
        public int ffGainStatus;
    }

    /**
     * Keeps the progress text the states show.
     */
    public static final class StatusView {
        public volatile String text = "";
        public LorvevelLogger logger;

        public void setText(String text) {
            this.text = text;
            logger.d(TAG, "status: " + text);
        }
    }

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final AncManager manager;
    public final DeviceLink connection;
    public final StageCallback callback;
    public final boolean dual;
    public final boolean agentIsRight;
    public final byte deviceType = DATA_TYPE_PULL;
    public final byte sideIndex = SELECT_SZ;
    public final BudData agent = new BudData();
    public final BudData partner = new BudData();
    public final StatusView statusView = new StatusView();
    public final long startTime = System.currentTimeMillis();

    public final UserTriggerState calculateState;
    public final UserTriggerState checkScenarioState;
    public final UserTriggerState finishState;
    public final UserTriggerState getSzState;
    public final UserTriggerState recordPzState;
    public final UserTriggerState recordSzState;
    public final UserTriggerState restoreCoefState;
    public final UserTriggerState updateCoefState;

    public Timer timeoutTimer;
    public volatile boolean timedOut;
    public volatile boolean userAborted;
    public volatile boolean deviceAborted;
    public volatile boolean flowFinished;
    public boolean checkScenarioFailed;
    public boolean silenceEnv;
    public boolean responseError;
    public boolean wrongData;
    public boolean calcFailed;
    public boolean updateCoefRequested;
    public boolean defaultFilterChosen;
    public boolean mismatchedEarTips;
    public boolean restoreChosen;
    public boolean looseWearing;
    public int finishReason = -1;
    public int restoreOnStatus = -1;
    public int currentAncIndex = -1;
    public int defaultAncIndex = -1;
    public int targetAncIndex = -1;
    public int finalAncIndex = -1;

    /**
     * Builds the machine on its own thread and starts it in the scenario check state.
     */
    public AncUserTriggerStateMachine(AncManager manager, StageCallback callback, boolean dual, boolean agentIsRight) {
        this.manager = manager;
        this.connection = manager.getConnection();
        this.callback = callback;
        this.dual = dual;
        this.agentIsRight = agentIsRight;
        this.statusView.logger = logger;

        this.handlerThread = new HandlerThread(TAG);
        this.handlerThread.start();
        this.name = TAG;
        StateMachineHandler smHandler = new StateMachineHandler(this.handlerThread.getLooper());
        smHandler.debug = false;
        LogRecords logRecords = new LogRecords();
        logRecords.records = new Vector<>();
        logRecords.maxSize = 20;
        smHandler.logRecords = logRecords;
        smHandler.stateStackTopIndex = -1;
        HaltingState haltState = smHandler.haltingState = new HaltingState(smHandler);
        QuittingState quitState = smHandler.quittingState = new QuittingState(18);
        smHandler.stateInfoMap = new HashMap<>();
        smHandler.hasQuit = false;
        smHandler.deferredMessages = new ArrayList<>();
        smHandler.stateMachine = this;
        smHandler.addState(haltState);
        smHandler.addState(quitState);
        this.handler = smHandler;

        calculateState = new UserTriggerState(this, 0);
        checkScenarioState = new UserTriggerState(this, 1);
        finishState = new UserTriggerState(this, 2);
        getSzState = new UserTriggerState(this, 3);
        recordPzState = new UserTriggerState(this, 4);
        recordSzState = new UserTriggerState(this, 5);
        restoreCoefState = new UserTriggerState(this, 6);
        updateCoefState = new UserTriggerState(this, 7);
        addState(calculateState);
        addState(checkScenarioState);
        addState(finishState);
        addState(getSzState);
        addState(recordPzState);
        addState(recordSzState);
        addState(restoreCoefState);
        addState(updateCoefState);

        // Every state is a root, so the stacks hold one state.
        smHandler.initialState = checkScenarioState;
        smHandler.stateStack = new StateNode[1];
        smHandler.tempStateStack = new StateNode[1];
        smHandler.tempStateStack[0] = smHandler.stateInfoMap.get(checkScenarioState);
        smHandler.tempStateStackCount = 1;
        smHandler.moveTempStackToStack();
        smHandler.sendMessageAtFrontOfQueue(smHandler.obtainMessage(-2, StateMachineHandler.initObject));
    }

    /**
     * Passes a frame received on the link to the states as message 16 when it belongs to the flow
     * (ANC status, scenario/flow 3603, coefficient 3604, data 3606, ANC on 3590), unwrapping a
     * relayed partner frame. Returns whether it was passed on.
     */
    public boolean onResponse(int raceId, int raceType, byte[] packet) {
        byte[] frame = packet;
        boolean fromPartner = false;
        if (raceId == 3329 && raceType == 93) {
            if (packet.length < 14) {
                return false;
            }
            frame = Arrays.copyOfRange(packet, 8, packet.length);
            fromPartner = true;
        }
        if (frame.length < 7) {
            return false;
        }
        int code = PermissionCompat.readCommandId(frame);
        if (code != 2305 && code != 3590 && code != 3603 && code != 3604 && code != 3606) {
            return false;
        }
        // The 2305 status reply has the module id before the status.
        if (code == 2305 && frame.length < 9) {
            return false;
        }
        int dataStart = code == 2305 ? 9 : 7;
        byte[] data = Arrays.copyOfRange(frame, Math.min(dataStart, frame.length), frame.length);
        ResponseMessage resp = new ResponseMessage(code, frame[1], PermissionCompat.readStatus(code, frame), fromPartner, frame, data);
        // The scenario check result carries the earbud's parameters for the calculation.
        if (code == 3603 && resp.subCode == 93 && data.length >= 14 && data[12] == 0x0f && data[13] == 0x01) {
            BudData bud = fromPartner ? partner : agent;
            bud.ancMode = data[2];
            bud.gainLevel = data[3];
            bud.earTipLevel = data[4];
            bud.uuThreshold = ByteUtils.toUnsignedShort(data[6], data[5]);
            bud.filterStatus = data[7];
        }
        sendMessage(Message.obtain(handler, 16, resp));
        return true;
    }

    /**
     * (Re)starts the state timeout; when it runs out the machine gets message 32.
     */
    public void startTimeout(long timeoutMs) {
        cancelTimeout();
        Timer timer = new Timer();
        timer.schedule(new ScheduleTimeoutTask(4, this), timeoutMs);
        timeoutTimer = timer;
    }

    public void cancelTimeout() {
        Timer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
            timeoutTimer = null;
        }
    }

    public void logEvent(String event) {
        logger.d(TAG, String.format(Locale.US, "event: %s (%d ms)", event, System.currentTimeMillis() - startTime));
    }

    /**
     * The agent's or partner's Sz data is complete: it is written as the Sz FIR file.
     */
    public void onSzPullDone(boolean fromPartner) {
        BudData bud = fromPartner ? partner : agent;
        FotaRole role = fromPartner ? FotaRole.PARTNER : FotaRole.AGENT;
        bud.szReceived = AncCoefManager.writeFirFile(role, bud.szData);
        logger.d(TAG, String.format(Locale.US, "onSzPullDone: (%s) szReceived=%b", fromPartner ? "partner" : "agent", bud.szReceived));
        if (!bud.szReceived) {
            wrongData = true;
        }
    }

    /**
     * The agent's or partner's Pz data is complete: it is written as the Pz FIR file and its
     * status taken from it.
     */
    public void onPzPullDone(boolean fromPartner) {
        BudData bud = fromPartner ? partner : agent;
        FotaRole role = fromPartner ? FotaRole.PARTNER : FotaRole.AGENT;
        bud.pzReady = AncCoefManager.writePzFirFile(role, bud.pzData);
        if (bud.pzReady) {
            bud.checkStatus = AncCoefManager.getDevicePz(bud.uuThreshold, role);
        } else {
            wrongData = true;
        }
        bud.pzNotified = true;
        logger.d(TAG, String.format(Locale.US, "onPzPullDone: (%s) pzReady=%b, checkStatus=%d", fromPartner ? "partner" : "agent", bud.pzReady, bud.checkStatus));
    }

    /**
     * Frame of a request, relayed to the partner when partner is set.
     */
    static byte[] frame(AncUserTriggerStateMachine m, boolean partner, int raceId, byte[] payload) {
        Command command = new Command(payload, (byte) 0x5A, raceId);
        if (!partner) {
            return command.toBytes((byte) 0);
        }
        BytePair dst = m.manager.partnerInfo;
        if (dst == null) {
            dst = new BytePair();
            dst.first = (byte) 0x06;
            dst.second = (byte) 0xFF;
        }
        return new CommandPacket(dst, command).toBytes((byte) 0);
    }

    /**
     * Data request (3606): type 0 starts a recording (select 0 Pz, SELECT_SZ Sz), DATA_TYPE_PULL
     * reads packet index of the recorded data.
     */
    public static byte[] buildDataRequest(AncUserTriggerStateMachine m, boolean partner, int type, int select, int index) {
        return frame(m, partner, 3606, new byte[]{0x02, 0x03, 0x00, (byte) type, (byte) select, (byte) index});
    }

    /**
     * User trigger flow command (3603): 0 clears or ends the flow, 1 starts the scenario check.
     */
    public static byte[] buildUtCommand(AncUserTriggerStateMachine m, boolean partner, byte flowType) {
        return frame(m, partner, 3603, new byte[]{0x02, flowType});
    }

    /**
     * Coefficient command (3604) that restores the default coefficient.
     */
    public static byte[] buildRestoreCommand(AncUserTriggerStateMachine m, boolean partner) {
        return frame(m, partner, 3604, new byte[]{0x02, 0x00});
    }

    /**
     * Coefficient command (3604) with the earbud's threshold and coefficient page: the calculated
     * one, or the default one when the flow fell back to it.
     */
    public static byte[] buildUpdateCommand(AncUserTriggerStateMachine m, boolean partner) {
        BudData bud = partner ? m.partner : m.agent;
        byte[] coef = (m.defaultFilterChosen || m.mismatchedEarTips || m.looseWearing) ? bud.defaultCoef : bud.resultCoef;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(0x01);
        out.write(ByteUtils.shortToBytes((short) bud.uuThreshold), 0, 2);
        if (coef != null) {
            out.write(coef, 0, coef.length);
        }
        return frame(m, partner, 3604, out.toByteArray());
    }

    /**
     * ANC on (3590) with the agent's filter; the agent passes it on to the partner.
     */
    public static byte[] buildAncOnCommand(AncUserTriggerStateMachine m) {
        return frame(m, false, 3590, new byte[]{0x00, 0x0A, (byte) m.agent.ancFilterIndex});
    }

    /**
     * Calculates the default coefficient of each earbud in the flow; false when one fails.
     */
    public static boolean hasDefaultCoef(AncUserTriggerStateMachine m) {
        Object[] agentCoef = AncCoefManager.calculateDefaultAncCoef(FotaRole.AGENT);
        if (agentCoef == null) {
            return false;
        }
        m.agent.defaultCoef = (byte[]) agentCoef[0];
        if (m.dual) {
            Object[] partnerCoef = AncCoefManager.calculateDefaultAncCoef(FotaRole.PARTNER);
            if (partnerCoef == null) {
                return false;
            }
            m.partner.defaultCoef = (byte[]) partnerCoef[0];
        }
        return true;
    }

    /**
     * An earbud asked for the default coefficient: it is written instead of a calculated one.
     */
    public static void applyDefaultCoef(AncUserTriggerStateMachine m) {
        m.defaultFilterChosen = true;
        m.agent.resultCoef = m.agent.defaultCoef;
        m.partner.resultCoef = m.partner.defaultCoef;
        m.logger.d(TAG, "setDefaultCoef: default filter chosen");
    }

    /**
     * The recorded data did not allow a calculation: the default coefficient is restored on both
     * earbuds.
     */
    public static void applyDefaultCoefDual(AncUserTriggerStateMachine m) {
        m.restoreChosen = true;
        m.agent.resultCoef = m.agent.defaultCoef;
        m.partner.resultCoef = m.partner.defaultCoef;
        m.logger.d(TAG, "setDefaultCoef: restore coef");
    }

    /**
     * Ends the flow: stops the timeout and the machine thread, reports finishReason as the status
     * with the final filter and each side's threshold and coefficient (left first), then lets the
     * ANC manager move on.
     */
    public static void finishFlow(AncUserTriggerStateMachine m) {
        m.cancelTimeout();
        m.logEvent("FlowFinished");
        AncUserTriggerSettings settings = new AncUserTriggerSettings();
        settings.mode = m.finishReason;
        settings.thresholdLow = m.finalAncIndex;
        BudData left = m.agentIsRight ? m.partner : m.agent;
        BudData right = m.agentIsRight ? m.agent : m.partner;
        settings.thresholdHigh = left.uuThreshold;
        settings.firstPayload = left.resultCoef;
        settings.holdTime = right.uuThreshold;
        settings.secondPayload = right.resultCoef;
        m.logger.d(TAG, String.format(Locale.US, "finishFlow: reason=%d, filter=%d", m.finishReason, m.finalAncIndex));
        Iterator it = m.manager.listenerMgr.listeners.values().iterator();
        while (it.hasNext()) {
            AncListener listener = (AncListener) it.next();
            if (listener != null) {
                listener.onUserTriggerCoefUpdate(settings);
            }
        }
        m.handler.hasQuit = true;
        m.handlerThread.quitSafely();
        if (m.callback != null) {
            m.callback.run();
        }
    }
}
