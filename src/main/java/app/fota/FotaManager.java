/*
 * Runs firmware-over-the-air updates, commits and state queries for a single device or an agent
 * and partner pair over a DeviceLink. Each start method rebuilds stageQueue with a fixed sequence
 * of stage objects and starts the first one. The stages call back through the FotaDevice methods
 * here, and regenStageQueue can drop the stages that the current stage lists for a SkipType.
 * Device notifications, state replies and failures reach FotaListener and FotaStatusListener
 * callbacks and are posted as FotaEvent messages to the registered state machines. The timers and
 * the long-packet thread live in fields guarded by three ReentrantLocks, each taken with tryLock
 * and then a timed fallback.
 */
package app.fota;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.fota.state.FotaStateMachine;
import app.fota.state.MachineRef;
import app.device.ConnectionFactory;
import flow.FlowState;
import events.FotaEvent;
import flow.FotaState;
import fota.AgentCommand;
import fota.EraseProgressStage;
import fota.PingCommand;
import fota.ProgressStage;
import fota.TwsCompareStage;
import fota.TwsEraseStatusStage;
import fota.stage.ComparePartitionStage;
import fota.stage.CompareStage;
import fota.stage.EraseStage;
import fota.stage.ReadStage;
import fota.stage.RelayCommand;
import fota.stage.WriteStateStage;
import logging.LogHelper;
import image.FotaImage;
import app.gartevik.DeviceLink;
import app.lorvevel.control.FotaListener;
import app.lorvevel.control.FotaStatusListener;
import connection.ConnectParams;
import config.FotaConfig;
import role.FotaRole;
import stage.BaseFotaStage;
import stage.CancelCommand;
import stage.FotaStage;
import fota.core.ModeStage;
import fota.base.SimpleStage;
import stage.SkipType;
import util.ByteUtils;

/**
 * Mutable state lives in public fields, and several stage settings live in static BaseFotaStage
 * and FotaConfig fields, so two managers in one process share those settings.
 */
public final class FotaManager implements FotaDevice {

    private static final String TAG = "LorvevelLeaFotaMgr";

    /**
     * Handles one incoming notification and reports whether it was a successful role-switch
     * completion. It returns true only for module 0x5A, race id 0x900, a type of 0x14 read from
     * bytes 6 and 7, and a zero status in byte 8; any other input returns false. Once the id and
     * module match, data must hold at least 10 bytes, because bytes 6 to 9 are read.
     */
    public static boolean handleRhoDoneNotify(FotaManager obj, int rid, byte[] data, int module) {
        boolean result = false;
        if (module != 0x5A || rid != 0x900) return result;

        int type = ByteUtils.toShort(data[7], data[6]);
        if (type != 0x14) {
            obj.logger.d(TAG, "state = module is not 20");
            return result;
        }

        byte status = data[8];
        StringBuilder output = new StringBuilder("notify = RhoDone, race_id = 0x")
                .append(ByteUtils.shortToHex((short) rid))
                .append(", race_type = 0x").append(ByteUtils.byteToHex((byte) module))
                .append(", variable = result: ").append(ByteUtils.byteToHex(status))
                .append("; agentChannel: ");
        // Byte 9 is only appended to the log line and plays no part in the result.
        LogHelper.appendByteAndLog(data[9], output, obj.logger, TAG);
        // Listeners hear onRoleSwitchDone only on a zero status; a non-zero status is logged and
        // the method returns false.
        if (status == 0) {
            for (FotaListener listener : obj.listeners) {
                if (null == listener) continue;
                listener.onRoleSwitchDone();
            }
            result = true;
        }
        return result;
    }

    /**
     * Handles a device-side cancel for opcode 0x5A and package type 0x1C03 and returns false for
     * anything else. For a match it replies twice, stops the running stage, empties the stage
     * queue, reports a failure code chosen by the reason byte and returns true. msgBody must hold
     * at least 9 bytes, since bytes 6, 7 and 8 are read.
     */
    public static boolean isCancelNotification(FotaManager parent, int racePackageType, byte[] msgBody, int opcode) {
        if (opcode != 0x5A || racePackageType != 0x1C03) return false;

        byte sender = msgBody[6];
        byte target = msgBody[7];
        byte reason = msgBody[8];
        String reasonText = String.format("sender:%02X; recipient:%02X; reason:%02X", sender, target, reason);

        String output = "notify = "
                + "Device Cancel FOTA"
                + ", " + "race_id" + " = 0x" + ByteUtils.shortToHex((short) racePackageType)
                + ", " + "race_type" + " = 0x" + ByteUtils.byteToHex((byte) opcode)
                + ", " + "variable" + " = " + reasonText;

        parent.logger.d(TAG, output);
        // logError receives only the sender, recipient and reason text, not the full log line.
        parent.logError(reasonText);

        // acknowledge the cancel request
        FotaConfig query = new FotaConfig(new byte[]{0x00}, (byte) 0x5B, 0x1C03);
        // This reply goes out before the stage is stopped; both replies use parent.link, so they
        // reach whichever host switchHost last selected.
        parent.link.send(query.toBytes());

        // currentStage is stopped but not cleared, so it still refers to the stopped stage
        // afterwards.
        FotaStage current = parent.currentStage;
        if (null != current) {
            ((BaseFotaStage) current).stop();
        }
        parent.stageQueue.clear();

        // echo sender, recipient and reason back to the device
        FotaConfig config = new FotaConfig(new byte[]{sender, target, reason}, (byte) 0x5D, 0x1C03);
        parent.link.send(config.toBytes());

        // Each reason from 0x00 to 0x04 has its own result code: a reason byte of 0x03 gives
        // Device_Cancelled_PartnerLoss, and 0x07 falls to the unknown-reason code. setFailure
        // passes the code to notifyError, which tells the listeners and then posts
        // FotaEvent.Finish.
        switch (reason) {
            case 0x00:
                parent.setFailure(FotaResultCode.DEVICE_CANCELLED);
                break;
            case 0x01:
                parent.setFailure(FotaResultCode.Device_Cancelled_FOTA_FAIL);
                break;
            case 0x02:
                parent.setFailure(FotaResultCode.Device_Cancelled_FOTA_TIMEOUT);
                break;
            case 0x03:
                parent.setFailure(FotaResultCode.Device_Cancelled_PartnerLoss);
                break;
            case 0x04:
                parent.setFailure(FotaResultCode.Device_Cancelled_FOTA_NOT_ALLOWED);
                break;
            default:
                parent.setFailure(FotaResultCode.FotaCanceled_ByDevice_UnKnownReason);
                break;
        }
        return true;
    }


    public static void notifyListenerCompleted(FotaManager obj, String text) {
        String output = LogHelper.concat3("function = notifyAppListenerCompleted(", text, ")");
        obj.logger.d(TAG, output);
        for (FotaStatusListener target : obj.observers) {
        }
    }

    /**
     * Decides what to do after the current stage gets a response that did not finish it.
     * currentStage must be a non-null BaseFotaStage, because every branch casts and reads it. With
     * the stage's command queue empty it arms a retry. Otherwise, long-packet mode sends the next
     * command once no responses are outstanding, and normal mode sends it only when seq equals the
     * stage's raceType.
     */
    public static void actionAfterStageNotCompleted(FotaManager owner, int seq) {
        String text = LogHelper.concat("function = actionAfterStageNotCompleted(", seq, ")");
        owner.logger.d(TAG, text);
        if (((BaseFotaStage) owner.currentStage).queue.isEmpty()) {
            owner.logger.d(TAG, "state = mCurrentStage isCmdQueueEmpty");
            // The new retryTimer runs a CancelTimerTask built with 2 once, after retryDelay
            // milliseconds; cancelResponseTimeout cancels it.
            owner.retryTimer = new Timer();
            TimerTask task = new CancelTimerTask(owner,  2);
            owner.retryTimer.schedule(task, owner.retryDelay);
        } else {
            if (owner.longPacketMode) {
                owner.logger.d(TAG, "state = LongPacketMode");
                // Zero outstanding responses lets the next long packet go out, and reset
                // interrupts the long-packet thread before sendNext runs.
                if (0 == ((BaseFotaStage) owner.currentStage).waitingRespCount) {
                    owner.reset();
                    owner.logger.d(TAG, "state = send next LongPacket cmd");
                    ((BaseFotaStage) owner.currentStage).sendNext();
                } else {
                    // While responses are still awaited nothing is sent; only the count is logged.
                    LogHelper.appendIntAndLog(new StringBuilder("state = WaitingRespCount= "), ((BaseFotaStage) owner.currentStage).waitingRespCount, owner.logger, TAG);
                }
            } else {
                // A seq that differs from the stage's raceType is ignored and sends nothing.
                if (seq == ((BaseFotaStage) owner.currentStage).raceType) {
                    owner.logger.d(TAG, "state = send next cmd");
                    ((BaseFotaStage) owner.currentStage).sendNext();
                }
            }
        }
    }

    /**
     * There are three outcomes. A CancelCommand stage reports USER_CANCELED. An exhausted stage
     * reports CMD_RETRY_FAIL and then sends abort with payload 2. Any other stage is retried after
     * the scheduler is unlocked and keeps pinging as it was. Exceptions are logged and swallowed.
     */
    public static void retryAction(FotaManager obj) {
        obj.logger.d(TAG, "function = retryAction()");
        // A disconnected link returns at once and leaves the scheduler and pinging as they are; a
        // null currentStage does the same.
        if (!obj.link.isReady()) {
            obj.logger.d(TAG, "state = device is disconnected");
            return;
        }
        if (null == obj.currentStage) {
            obj.logger.d(TAG, "state = mCurrentStage is null");
            return;
        }
        try {
            if (obj.currentStage instanceof CancelCommand) {
                FotaManager builder = obj;
                builder.logError("FOTA Cancelled by User");
                builder.setFailure(FotaResultCode.USER_CANCELED);
            } else if (((BaseFotaStage) obj.currentStage).isRetryExhausted()) {
                obj.logError(obj.currentStage.getClass().getSimpleName() + " retry failed");
                obj.setFailure(FotaResultCode.CMD_RETRY_FAIL);
                // The abort goes out after the failure is reported, and its second byte depends on
                // cancelFlag.
                obj.sendAbortCommand((byte) 2);
            } else {
                FotaManager builder2 = obj;
                // The unlock comes before retry, so retry runs with the scheduler already
                // released.
                builder2.link.unlockScheduler("LorvevelFOTA");
                ((BaseFotaStage) obj.currentStage).retry();
                return;
            }
            // Only the two failure branches reach this point; they unlock the scheduler and clear
            // pinging.
            obj.link.unlockScheduler("LorvevelFOTA");
            obj.pinging = false;
        } catch (Exception e) {
            obj.logger.e((Throwable) e);
        }
    }

    /**
     * This reads agentRight, which notifyAgentIsRight writes.
     */
    @Override
    public boolean isConnected() {
        return agentRight;
    }

    /**
     * longPacketMode is also read by isAvailable, actionAfterStageNotCompleted and notifyTransmitInterval.
     */
    @Override
    public void setLinkReady(boolean flag) {
        this.longPacketMode = flag;
    }

    /**
     * Returns longPacketMode as set by setLinkReady; the link itself is not consulted.
     */
    @Override
    public boolean isAvailable() {
        return longPacketMode;
    }

    /**
     * This restarts the long-packet thread: the old one is interrupted and a new PacketTaskThread
     * is started. It waits up to 5 s for longPacketLock and otherwise does nothing.
     * reset takes the same lock again, which works because a ReentrantLock can be
     * re-acquired by its holding thread.
     */
    @Override
    public void startLongPacketTimer() {
        boolean locked = longPacketLock.tryLock();
        try {
            if (!locked) {
                // A failed immediate tryLock falls back to a timed wait. An interrupt during that
                // wait lands in the catch and is logged, and because locked stays false, finally
                // does not unlock.
                locked = longPacketLock.tryLock(5000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }

            reset();

            // The thread is built with 2 and this manager; reset interrupts it on the next start
            // and in cancelFota.
            longPacketTimer = new PacketTaskThread(2, this);
            longPacketTimer.start();

            logger.d(TAG, "timer = new LongPacketTimer start()");
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) longPacketLock.unlock();
        }
    }

    /**
     * Returns transmitInterval, the field setProgress writes.
     */
    @Override
    public int getPacketSize() {
        return transmitInterval;
    }

    /**
     * Stores packetSize in transmitInterval, the field getPacketSize returns; no progress is
     * reported here.
     */
    @Override
    public void setProgress(int packetSize) {
        this.transmitInterval = packetSize;
    }

    /**
     * Stores the opcode in transmitMode, which readByte returns; nothing is sent.
     */
    @Override
    public void sendOpcode(byte opcode) {
        this.transmitMode = opcode;
    }

    /**
     * Arms a one-shot response timeout using the current stage's timeoutMs, after cancelling any
     * earlier retry or response timer. It returns false only when there is no current stage. With
     * a stage it returns true even when timerLock could not be taken within 3 s and no timer was
     * started. For example, a timeoutMs of 4000 runs a CancelTimerTask built with 2 four seconds
     * later, unless cancelResponseTimeout runs first.
     */
    @Override
    public boolean startRespTimer() {
        if (null != currentStage) {
            int durationMs = ((BaseFotaStage) currentStage).timeoutMs;

            boolean locked = timerLock.tryLock();
            try {
                if (!locked) {
                    locked = timerLock.tryLock(3000L, TimeUnit.MILLISECONDS);
                }
                if (!locked) {
                    return true;
                }

                // cancelResponseTimeout takes timerLock again, which a reentrant lock allows from the
                // same thread.
                cancelResponseTimeout();
                logger.d(TAG, "timer = startRespTimer(" + durationMs + ")");
                TimerTask timeoutTask = new CancelTimerTask(this,  2);
                respTimer = new Timer();
                respTimer.schedule(timeoutTask, durationMs);
            } catch (Exception e) {
                logger.e(e);
            } finally {
                if (locked) timerLock.unlock();
            }
            return true;
        }
        return false;
    }

    @Override
    public void notifyBatteryStatus(byte msgId, int payloadLen) {
        String packet = ByteUtils.byteToHex(msgId);
        logger.d(TAG, "function = notifyBatteryStatus(" + packet + "; " + payloadLen + ")");
        for (FotaStatusListener target : observers) {
        }
    }

    /**
     * Returns agentStream, which startSingleFota and startDualFota open on the image path.
     */
    @Override
    public InputStream getResponseStream() {
        return agentStream;
    }

    /**
     * Logs with an empty tag, so the line sits with the other fota_step entries rather than under
     * TAG.
     */
    @Override
    public void logError(String text) {
        String output = LogHelper.concat2("fota_step = Error, error = ", text);
        logger.d("", output);
        for (FotaStatusListener target : observers) {
        }
    }

    /**
     * Handles a single-device state reply whose first two bytes hold the state, low byte first;
     * bytes must hold at least 2 entries. It stores the value in historyState, clears pinging and
     * busy, and one second later hands the state to a FotaStateTask on the main looper of
     * settings.context.
     */
    @Override
    public void handleQueriedStates(byte[] bytes) {
        String text = ByteUtils.toHex(bytes);
        LogHelper.concatAndLog("fota_step = agent state: ", text, logger, "");
        byte roleId = FotaRole.AGENT.getId();
        int stateValue = ByteUtils.toInt(bytes[1], bytes[0]);
        notifyRoleState(roleId, text, stateValue);

        int lsb = bytes[0] & 0xFF;
        int msb = bytes[1] & 0xFF;
        // This is the same low-byte-first pair as in handleTwsQueriedStates: {0x01, 0x02} gives 0x0201, which
        // is 513.
        historyState = (msb << 8) | lsb;
        logger.d(TAG, "function = handleQueriedStates()");
        LogHelper.appendIntAndLog(new StringBuilder("state = historyState: "), historyState, logger, TAG);

        // Both flags are cleared before the delayed task is posted, so they are already false when
        // that task runs.
        pinging = false;
        busy = false;

        int queriedState = historyState;
        // A new Handler is made on each call, so settings and its context must be set before the
        // first reply arrives.
        Handler handler = new Handler(settings.context.getMainLooper());
        handler.postDelayed(new FotaStateTask(this, queriedState, 2), 1000L);
    }

    /**
     * Keeps the decoded text in agentResponse and forwards it to each non-null observer, tagged
     * with the agent role id.
     */
    @Override
    public void writeBytes(byte[] bytes) {
        agentResponse = ByteUtils.bytesToString(bytes);
        for (FotaStatusListener target : observers) {
            if (null == target) continue;
            target.onMessage(FotaRole.AGENT.getId(), agentResponse);
        }
    }

    /**
     * Forwards the decoded text tagged with the partner role id; unlike writeBytes, it keeps no
     * copy.
     */
    @Override
    public void onDataReceived(byte[] bytes) {
        String partnerResponse = ByteUtils.bytesToString(bytes);
        for (FotaStatusListener target : observers) {
            if (null == target) continue;
            target.onMessage(FotaRole.PARTNER.getId(), partnerResponse);
        }
    }

    /**
     * Returns partnerTimeout, the field setDelay writes.
     */
    @Override
    public int getCounter() {
        return partnerTimeout;
    }

    /**
     * Stores the value in partnerVersion, which getMaxLength returns, and not in partnerTimeout.
     */
    @Override
    public void setTimeout(int timeout) {
        this.partnerVersion = timeout;
    }

    @Override
    public int getMaxLength() {
        return partnerVersion;
    }

    /**
     * Posts the event to every registered state machine as a Message with what set to 16 and the
     * event as obj. Null holders are skipped, and a machine without a handler is logged but
     * skipped. Each message is handled on its machine's handler looper, not on the caller's
     * thread.
     */
    public void notifyStateUpdate(FotaEvent action) {
        for (MachineRef holder : machineListeners) {
            if (null == holder) continue;
            FotaStateMachine machine = holder.machine;
            machine.logger.d("LorvevelLeaFotaStateMachine", "onStateUpdate action: " + action);
            // A fresh Message is built for each machine, since one Android Message cannot be
            // queued on two handlers at once.
            Message message = new Message();
            message.what = 16;
            message.obj = action;
            if (null == machine.handler) continue;
            machine.handler.sendMessage(message);
        }
    }

    /**
     * Returns the SkipType last stored by setCurrentPacket.
     */
    @Override
    public SkipType getCurrentPacket() {
        return stageType;
    }

    @Override
    public void setCurrentPacket(SkipType stageType) {
        this.stageType = stageType;
    }

    /**
     * In long-packet mode this also zeroes the static BaseFotaStage.transmitInterval, which all
     * stages share.
     */
    @Override
    public void notifyTransmitInterval(byte opcode, short values) {
        String log = String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", opcode, values);
        logger.d(TAG, log);
        if (longPacketMode) {
            BaseFotaStage.transmitInterval = 0;
        }
        for (FotaStatusListener target : observers) {
        }
    }

    /**
     * Stores delay in partnerTimeout, which getCounter returns.
     */
    @Override
    public void setDelay(int delay) {
        this.partnerTimeout = delay;
    }

    /**
     * Handles a dual-device state reply: primary carries the agent state and reserve the partner
     * state, each as two bytes, low byte first, and both arrays need at least 2 bytes. If the
     * agent state is not 0x311, a pending commit is resolved; otherwise AgentQuery is posted. If
     * both states are 0x311, PartnerFota is posted with full partner progress. If only the agent
     * is at 0x311, pinging restarts and AgentFota is posted.
     */
    @Override
    public void handleTwsQueriedStates(byte[] primary, byte[] reserve) {
        String content = ByteUtils.toHexString("", primary);
        LogHelper.concatAndLog("RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", content, logger, TAG);
        byte roleId = FotaRole.AGENT.getId();
        int stateValue = ByteUtils.toInt(primary[1], primary[0]);
        notifyRoleState(roleId, content, stateValue);

        String output = ByteUtils.toHexString("", reserve);
        LogHelper.concatAndLog("RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", output, logger, TAG);
        byte roleCode = FotaRole.PARTNER.getId();
        int decodedValue = ByteUtils.toInt(reserve[1], reserve[0]);
        notifyRoleState(roleCode, output, decodedValue);

        // For example, primary {0x11, 0x03} gives 0x0311 and reserve {0x01, 0x01} gives 0x0101.
        int v1 = primary[0] & 0xFF | ((primary[1] & 0xFF) << 8);
        agentState = v1;
        int value1 = reserve[0] & 0xFF;
        int value2 = reserve[1] & 0xFF;
        partnerState = (value2 << 8) | value1;

        logger.d(TAG, "function = handleTwsQueriedStates()");
        LogHelper.appendIntAndLog(new StringBuilder("state = mAgentFotaState: "), agentState, logger, TAG);

        LogHelper.appendIntAndLog(new StringBuilder("state = mPartnerFotaState: "), partnerState, logger, TAG);

        pinging = false;
        busy = false;

        if (agentState != 0x311) {
            // A pending commit ends here: commitPending and filePath are cleared, so
            // startFotaFromPath will not start the update again, and success needs both roles at
            // 0x101.
            if (commitPending) {
                pinging = false;
                commitPending = false;
                filePath = null;
                FotaState state = FotaState.RoleSwitch;

                // For example, agent 0x0101 with partner 0x0100 reports COMMIT_FAIL.
                if (agentState == 0x101 && partnerState == 0x101) {
                    for (FotaListener listener : listeners) {
                        if (null == listener) continue;
                        listener.onCommitSuccess();
                    }
                } else {
                    notifyError(FotaResultCode.COMMIT_FAIL);
                }
                notifyStateUpdate(FotaEvent.Finish);
                return;
            }
            notifyStateUpdate(FotaEvent.AgentQuery);
            return;
        }

        if (partnerState == 0x311) {
            notifyStateUpdate(FotaEvent.PartnerFota);
            // Progress 100 for the partner is sent before onFinalStateReached, and no Finish event
            // is posted on this path.
            for (FotaListener target : listeners) {
                if (null == target) continue;
                target.onProgress(100, FotaRole.PARTNER);
            }
            for (FotaListener target : listeners) {
                if (null == target) continue;
                target.onFinalStateReached();
            }
            return;
        }
        // pinging goes back to true only on this path, after being cleared above.
        pinging = true;
        notifyStateUpdate(FotaEvent.AgentFota);
    }

    @Override
    public int getRetryLimit() {
        return status;
    }

    /**
     * Writes the static role field, so the role is shared by every manager instance.
     */
    @Override
    public void setState(FotaRole state) {
        role = state;
    }

    /**
     * Stores the flag that isConnected returns, then passes it to each non-null observer.
     */
    @Override
    public void notifyAgentIsRight(boolean isRight) {
        this.agentRight = isRight;
        logger.d(TAG, "function = notifyAgentIsRight(" + isRight + ")");
        for (FotaStatusListener target : observers) {
            if (null == target) continue;
            target.onAgentIsRight(isRight);
        }
    }

    /**
     * Hands out pingLock, the lock that startPingTimerTask, stopPingTimerTask and
     * startFotaFromPath wait on. A caller holding it makes those methods give up after their 5 s
     * wait.
     */
    @Override
    public ReentrantLock getLock() {
        return pingLock;
    }

    /**
     * Returns batteryThreshold, which startSingleCommit and startTwsCommit set from their originId
     * argument.
     */
    @Override
    public int getBatteryThrd() {
        logger.d(TAG, "function = getBatteryThrd()");
        LogHelper.appendIntAndLog(new StringBuilder("variable = mBatteryThrd: "), batteryThreshold, logger, TAG);
        return batteryThreshold;
    }

    /**
     * Reports INTERRUPTED to the listeners but, unlike notifyError, posts no FotaEvent to the
     * state machines.
     */
    public void notifyInterrupted() {
        logger.d(TAG, "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");
        for (FotaListener target : listeners) {
            if (null == target) continue;
            target.onError(FotaResultCode.INTERRUPTED);
        }
    }

    /**
     * Stores phase in agentVersion, the field getCommitCount returns; this is separate from
     * commitCount, which the commit start methods increment.
     */
    @Override
    public void setPhase(int phase) {
        this.agentVersion = phase;
    }

    /**
     * Returns dualImage, set by startDualFota; getLeaConnection returns singleImage instead.
     */
    @Override
    public FotaImage getLinkDevice() {
        return dualImage;
    }

    @Override
    public int getCommitCount() {
        return agentVersion;
    }

    /**
     * Returns partnerStream, which only startDualFota opens.
     */
    @Override
    public InputStream openInputStream() {
        return partnerStream;
    }

    @Override
    public FotaImage getLeaConnection() {
        return singleImage;
    }

    /**
     * Returns the current link, which switchHost may point at agentLink or partnerLink.
     */
    @Override
    public DeviceLink getHostStatus() {
        return link;
    }

    /**
     * Returns transmitMode as stored by sendOpcode.
     */
    @Override
    public byte readByte() {
        return transmitMode;
    }

    /**
     * Static, so setState on any manager changes the role for all of them.
     */
    public static FotaRole role = FotaRole.AGENT;
    /**
     * startFotaFromPath passes this value as startSingleFota's third argument, which becomes
     * BaseFotaStage.blockSize.
     */
    public static int defaultChunkSize = 524288;
    public LinkedList<FotaStatusListener> observers;
    public Timer retryTimer;
    public Timer respTimer;
    public Timer cancelTimer;
    public PacketTaskThread longPacketTimer;
    public int retryDelay;
    public int retryCount;
    public boolean longPacketMode;
    public int status;
    public boolean commitPending;
    public boolean queryPending;
    public boolean busy;
    /**
     * volatile, so a write from one thread, such as a Timer thread, is seen by other threads
     * without a lock.
     */
    public volatile boolean pinging;
    public FlowState flow;
    public boolean agentRight;
    public String agentResponse;
    public int commitCount;
    public int batteryThreshold;
    /**
     * pingLock guards the ping timer and startFotaFromPath. timerLock guards the retry and
     * response timers, the query starts and switchHost. longPacketLock guards longPacketTimer.
     */
    public ReentrantLock pingLock;
    public ReentrantLock timerLock;
    public ReentrantLock longPacketLock;
    /**
     * Read back by isDoingRoleSwitch.
     */
    public boolean aborted;
    /**
     * Read by startFotaFromPath and cleared in handleTwsQueriedStates once a commit ends.
     */
    public String filePath;
    public ConnectParams config;
    public int pendingCount;
    public Timer pingTimer;
    public LorvevelLogger logger;
    public CancelTimerTask pingTask;
    public LinkedList stageListeners;
    /**
     * When set, startSingleFota leaves out ModeStage and sets FotaConfig.useFlags, and
     * notifyProgress reports all progress for the partner.
     */
    public boolean partnerMode;
    public List<FotaListener> listeners;
    public SkipType stageType;
    public LinkedList<MachineRef> machineListeners;
    public HostEventListener agentStateCallback;
    public HostEventListener partnerStateCallback;
    public GattWriteRequest agentDataCallback;
    public GattWriteRequest partnerDataCallback;
    public ConnectionFactory settings;
    public DeviceLink link;
    public String tag;
    public String label;
    public DeviceLink agentLink;
    public DeviceLink partnerLink;
    public int historyState;
    public int agentState;
    public int partnerState;
    /**
     * Set by cancelFota; while it is true, sendAbortCommand sends 3 instead of 1 as its second
     * byte.
     */
    public boolean cancelFlag;
    public FotaImage singleImage;
    public FotaImage dualImage;
    public boolean resumable;
    /**
     * Replaced on each renewStageQueue; regenStageQueue drains it and returns the remaining stages
     * in a new queue.
     */
    public Queue<FotaStage> stageQueue;
    /**
     * The stage now running; stop, retry and sendNext reach it through a cast to BaseFotaStage.
     */
    public FotaStage currentStage;
    public InputStream agentStream;
    public InputStream partnerStream;
    public int partnerTimeout;
    public int partnerVersion;
    public int agentVersion;
    public int transmitInterval;
    public byte transmitMode;

    /**
     * Starts a single-device update from the image file at filePath. It first sets the static
     * BaseFotaStage fields, which every stage and manager share, then opens agentStream; a missing
     * file reports EXCEPTION and builds no queue. The queue is then rebuilt in a fixed order and
     * its first stage is started. Some stages carry skip lists that let regenStageQueue drop later
     * stages.
     */
    public void startSingleFota(String filePath, FotaImage image, int version) {
        queryPending = false;
        logger.d(TAG, "state = startSingleFotaExt Ver: 3.7.4.2");
        singleImage = image;
        BaseFotaStage.transmitInterval = 0;
        BaseFotaStage.totalSize = image.length;
        // The version argument is stored as blockSize, while the image's own version goes to
        // imageVersion.
        BaseFotaStage.blockSize = version;
        BaseFotaStage.imageVersion = image.version;

        try {
            agentStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            logger.e(e);
            logError(e.getMessage());
            setFailure(FotaResultCode.EXCEPTION);
            return;
        }

        logger.d(TAG, "function = startResumableEraseProgramFotaV2StorageExt()");
        renewStageQueue();

        if (partnerMode) {
            // useFlags is static on FotaConfig and shared by every manager; the query methods set
            // it back to false. Partner mode also leaves out ModeStage.
            FotaConfig.useFlags = true;
            stageQueue.offer(new SimpleStage(FotaManager.this, 1));
        } else {
            stageQueue.offer(new SimpleStage(FotaManager.this, 1));
            stageQueue.offer(new ModeStage(FotaManager.this, false));
        }
        stageQueue.offer(new SimpleStage(FotaManager.this, 0));

        BaseFotaStage readStage = new ReadStage(FotaManager.this);
        BaseFotaStage comparePartition = new ComparePartitionStage(FotaManager.this);
        WriteStateStage writeStage1 = new WriteStateStage(FotaManager.this, 0x200, 0x00);
        CompareStage compareStage = new CompareStage(FotaManager.this);
        WriteStateStage writeStage2 = new WriteStateStage(FotaManager.this, 0x201, 0x00);
        WriteStateStage writeStage3 = new WriteStateStage(FotaManager.this, 0x210, 0x00);
        EraseStage eraseStage = new EraseStage(FotaManager.this);
        BaseFotaStage relayCmd = new RelayCommand(FotaManager.this, (byte) 0x00);
        WriteStateStage writeStage4 = new WriteStateStage(FotaManager.this, 0x211, 0x00);
        SimpleStage cmd9 = new SimpleStage(FotaManager.this, 2);

        // addNext lists, for each SkipType, the queued stages to leave out when that SkipType is
        // applied to this stage through getStagesToSkip in regenStageQueue. For example, readStage
        // with CompareErase_stages drops comparePartition, writeStage1 and compareStage, so the
        // 0x201 write comes right after SimpleStage 3.
        readStage.addNext(SkipType.Compare_stages, comparePartition);
        readStage.addNext(SkipType.CompareErase_stages, comparePartition);
        readStage.addNext(SkipType.CompareErase_stages, writeStage1);
        readStage.addNext(SkipType.CompareErase_stages, compareStage);

        comparePartition.addNext(SkipType.Erase_stages, writeStage1);
        comparePartition.addNext(SkipType.Erase_stages, compareStage);

        // All_stages from comparePartition drops every stage between it and the relay except
        // SimpleStage 3. That leaves SimpleStage 3, the relay, the 0x211 write and SimpleStage 2.
        comparePartition.addNext(SkipType.All_stages, writeStage1);
        comparePartition.addNext(SkipType.All_stages, compareStage);
        comparePartition.addNext(SkipType.All_stages, writeStage2);
        comparePartition.addNext(SkipType.All_stages, writeStage3);
        comparePartition.addNext(SkipType.All_stages, eraseStage);


        // The resulting order is SimpleStage 1, ModeStage unless partnerMode, SimpleStage 0, read,
        // partition compare, SimpleStage 3, the 0x200 write, compare, the 0x201 and 0x210 writes,
        // erase, relay, the 0x211 write and SimpleStage 2.
        stageQueue.offer(readStage);
        stageQueue.offer(comparePartition);

        // This SimpleStage is in none of the skip lists built here, so it stays in the queue
        // whatever SkipType is applied.
        stageQueue.offer(new SimpleStage(FotaManager.this, 3));
        stageQueue.offer(writeStage1);
        stageQueue.offer(compareStage);
        stageQueue.offer(writeStage2);
        stageQueue.offer(writeStage3);
        stageQueue.offer(eraseStage);

        stageQueue.offer(relayCmd);
        stageQueue.offer(writeStage4);
        stageQueue.offer(cmd9);

        startPollStageQueue();
    }

    /**
     * Starts the single-device commit. commitPending makes the next state reply in
     * handleTwsQueriedStates count as the commit result, and originId becomes the battery
     * threshold. One AgentCommand and SimpleStage 4 are queued and the first is started directly.
     * getClass throws NullPointerException when singleImage is unset, after both flags have
     * already changed. Unlike startPollStageQueue, this leaves pinging unchanged, and commitCount
     * counts the calls.
     */
    public void startSingleCommit(int originId) {
        String text = "function = startSingleCommit(" + originId + ")";
        logger.d(TAG, text);
        queryPending = false;
        commitPending = true;
        singleImage.getClass();
        batteryThreshold = originId;
        renewStageQueue();

        stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 0, 1));
        stageQueue.offer(new SimpleStage(FotaManager.this, 4));

        stageQueue.size();
        ((BaseFotaStage) (FotaManager.this.currentStage = FotaManager.this.stageQueue.poll())).start();
        FotaManager.this.commitCount++;
    }

    /**
     * Works like startSingleCommit for two devices: it queues AgentCommand with 0 and with 1, then
     * SimpleStage 6, and it needs dualImage, as set by startDualFota.
     */
    public void startTwsCommit(int originId) {
        String text = "function = startTwsCommit(" + originId + ")";
        logger.d(TAG, text);
        queryPending = false;
        commitPending = true;
        dualImage.getClass();
        batteryThreshold = originId;
        renewStageQueue();

        stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 0, 1));
        stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 1, 1));
        stageQueue.offer(new SimpleStage(FotaManager.this, 6));

        stageQueue.size();
        ((BaseFotaStage) (FotaManager.this.currentStage = FotaManager.this.stageQueue.poll())).start();
        FotaManager.this.commitCount++;
    }


    /**
     * Rebuilds the queue for a dual-device info query under timerLock, giving up silently after a
     * 3 s wait. Because FotaConfig.useFlags is static, clearing it affects every manager. The
     * queue holds SimpleStage 8, AgentCommand for 0 and 1 with 1 and then with 0, and SimpleStage
     * 9, and its first stage is started.
     */
    public void queryDualFotaInfo() {
        boolean locked = timerLock.tryLock();
        try {
            if (!locked) {
                locked = timerLock.tryLock(3000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            queryPending = false;
            logger.d(TAG, "function = queryDualFotaInfo");
            renewStageQueue();
            FotaConfig.useFlags = false;

            stageQueue.offer(new SimpleStage(FotaManager.this, 8));

            stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 0, 1));
            stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 1, 1));
            stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 0, 0));
            stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 1, 0));
            stageQueue.offer(new SimpleStage(FotaManager.this, 9));

            startPollStageQueue();
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) timerLock.unlock();
        }
    }

    /**
     * Single-device form of queryDualFotaInfo: it queues AgentCommand for 0 with 1 and then with
     * 0, then SimpleStage 2, with the same lock wait and useFlags clearing.
     */
    public void querySingleFotaInfo() {
        boolean locked = timerLock.tryLock();
        try {
            if (!locked) {
                locked = timerLock.tryLock(3000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            queryPending = false;
            logger.d(TAG, "function = querySingleFotaInfo");
            renewStageQueue();
            FotaConfig.useFlags = false;

            stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 0, 1));
            stageQueue.offer(new AgentCommand(FotaManager.this,  (byte) 0, 0));
            stageQueue.offer(new SimpleStage(FotaManager.this, 2));

            startPollStageQueue();
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) timerLock.unlock();
        }
    }

    /**
     * Runs under pingLock, waiting up to 5 s for it. A null filePath ends the call with only a log
     * line, and handleTwsQueriedStates sets filePath to null after a commit.
     */
    public void startFotaFromPath() {
        boolean locked = pingLock.tryLock();

        try {
            if (!locked) {
                locked = pingLock.tryLock(5000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            if (filePath == null) {
                logger.d(TAG, "state = Both mFilePath and mBinayFile are null");
                return;
            }

            // The whole start, including building the queue and starting its first stage, runs
            // while pingLock is held, so the ping start and stop methods wait until it returns.
            startSingleFota(filePath, singleImage, FotaManager.defaultChunkSize);
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) pingLock.unlock();
        }
    }

    @Override
    public boolean isDoingRoleSwitch() {
        return aborted;
    }


    /**
     * Requires a non-empty stageQueue: poll returns null on an empty queue, and the start call
     * then throws NullPointerException. pinging is set before the first stage starts.
     */
    public void startPollStageQueue() {
        logger.d(TAG, "function = startPollStagetQueue()");
        pinging = true;
        stageQueue.size();
        currentStage = this.stageQueue.poll();
        ((BaseFotaStage)currentStage).start();
    }

    /**
     * Stops work in a fixed order: the long-packet thread, the retry and response timers, the
     * current stage and the queued stages. retryEnabled is kept in cancelFlag for
     * sendAbortCommand. A CancelTimerTask built with 0 runs 2000 ms later on its own cancelTimer;
     * this method sends nothing itself.
     */
    public void cancelFota(boolean retryEnabled) {
        String text = "function = cancelFota(" + retryEnabled + ")";
        logger.d(TAG, text);

        logger.d("", "fota_step = cancel FOTA");
        reset();
        cancelResponseTimeout();

        if (currentStage != null) {
            logger.d(TAG, "state = stopping: " + ((Object) currentStage.getClass().getSimpleName()));
            ((BaseFotaStage) currentStage).stop();
        }

        if (stageQueue != null) {
            stageQueue.clear();
        }

        cancelFlag = retryEnabled;
        logger.d(TAG, "state = mTimerSendCancelCmd delay 2000ms");
        cancelTimer = new Timer();
        TimerTask timerTask = new CancelTimerTask(this,  0);
        cancelTimer.schedule(timerTask, 2000);
    }

    /**
     * Weights the progress of the current stage into an over-all percentage and
     * reports it to the listeners.
     */
    public void notifyProgress(FotaRole target, FotaStage stage, int current, int total) {
        // firstPercent is the first part's share of both parts and is used only when
        // firstPartTotal exceeds 20. For example, firstPartTotal 30 and secondPartTotal 70 give 30
        // / (70 + 30) * 100 = 30.
        int firstTotal = BaseFotaStage.firstPartTotal;
        int firstPercent;
        if (firstTotal > 20) {
            float first = firstTotal;
            firstPercent = (int) (first / (BaseFotaStage.secondPartTotal + first) * 100.0F);
        } else {
            firstPercent = 0;
        }

        // Each case picks a start and a span in percent: the first part covers 0 up to
        // firstPercent, the second starts at firstPercent and spans 99 - firstPercent, and a relay
        // starts at 99 and spans 1. A start of -1 means no over-all progress is reported. That
        // happens for ProgressStage and CompareStage when firstPartTotal is 20 or less and no
        // later case matches.
        boolean isProgressStage = stage instanceof ProgressStage;
        IntPair range;
        if (isProgressStage && BaseFotaStage.firstPartTotal > 20) {
            range = new IntPair(0, firstPercent);
        } else if (stage instanceof EraseProgressStage) {
            range = new IntPair(firstPercent, 99 - firstPercent);
        } else if (stage instanceof RelayCommand) {
            range = new IntPair(99, 1);
        } else if (stage instanceof CompareStage && BaseFotaStage.firstPartTotal > 20) {
            range = new IntPair(0, firstPercent);
        } else if (stage instanceof EraseStage) {
            range = new IntPair(firstPercent, 99 - firstPercent);
        } else {
            range = new IntPair(-1, 0);
        }

        int start = range.first;
        if (start < 0) {
            return;
        }
        int span = range.second;

        int stageTotal;
        float offset;
        float done;
        float whole;
        // For the four part-based stages, stageTotal - total is the part already finished before
        // this report, so it is added to current.
        if (isProgressStage) {
            stageTotal = BaseFotaStage.firstPartTotal;
            offset = start;
            done = current + (stageTotal - total);
            whole = stageTotal;
        } else if (stage instanceof EraseProgressStage) {
            stageTotal = BaseFotaStage.secondPartTotal;
            offset = start;
            done = current + (stageTotal - total);
            whole = stageTotal;
        } else if (stage instanceof CompareStage) {
            stageTotal = BaseFotaStage.firstPartTotal;
            offset = start;
            done = current + (stageTotal - total);
            whole = stageTotal;
        } else if (!(stage instanceof EraseStage)) {
            offset = start;
            done = current;
            whole = total;
        } else {
            stageTotal = BaseFotaStage.secondPartTotal;
            offset = start;
            done = current + (stageTotal - total);
            whole = stageTotal;
        }

        // Using the numbers above, an EraseProgressStage at current 10 of total 50 gives done = 10
        // + 20 = 30, and (int)(30 / 70 * 69 + 30) = 59.
        int progress = (int) (done / whole * span + offset);
        // Partner mode overrides the target the caller passed.
        if (partnerMode) {
            target = FotaRole.PARTNER;
        }
        String text = LogHelper.newBuilder("state = over-all progress: ", progress, "; ").append(stage.getClass().getSimpleName()).toString();
        logger.d(TAG, text);
        if (progress != -1) {
            for (FotaListener listener : listeners) {
                if (null == listener) continue;
                listener.onProgress(progress, target);
            }
        }
    }

    public void notifyListenerStatus(String text) {
        String output = LogHelper.concat3("function = notifyAppListnerStatus(", text, ")");
        logger.d(TAG, output);
        for (FotaStatusListener target : observers) {
        }
    }

    public void notifyRoleState(byte roleId, String state, int stateValue) {
        for (FotaStatusListener target : observers) {
        }
    }

    /**
     * Starts a dual-device update. The static BaseFotaStage fields are set before the null check,
     * so a null path throws IllegalArgumentException after they have changed. The same file is
     * opened twice, so agentStream and partnerStream read it independently; if either open fails,
     * EXCEPTION is reported and no queue is built. Skip lists on the relay, erase-status and
     * compare stages let regenStageQueue drop later stages.
     */
    public void startDualFota(String str, FotaImage tws, int version) {
        logger.d(TAG, "function = startDualFotaExt(...); Ver:3.7.4.2");
        logger.d(TAG, "variable = agentFilePath: " + str);
        logger.d(TAG, "variable = partnerFilePath: null");
        dualImage = tws;
        queryPending = false;
        BaseFotaStage.transmitInterval = 0;
        BaseFotaStage.totalSize = tws.length;
        BaseFotaStage.imageVersion = tws.version;
        BaseFotaStage.blockSize = version;

        if (str == null) {
            throw new IllegalArgumentException("file path null");
        }

        try {
            agentStream = new FileInputStream(new File(str));
        } catch (Exception e) {
            logger.e(e);
            logError(e.getMessage());
            setFailure(FotaResultCode.EXCEPTION);
            return;
        }

        try {
            partnerStream = new FileInputStream(new File(str));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logError(e.getMessage());
            setFailure(FotaResultCode.EXCEPTION);
            return;
        }

        logger.d(TAG, "function = startTwsResumableEraseFotaV2StorageExt()");
        renewStageQueue();

        stageQueue.offer(new SimpleStage(FotaManager.this, 7));
        stageQueue.offer(new ModeStage(FotaManager.this, true));
        stageQueue.offer(new SimpleStage(FotaManager.this, 0));

        BaseFotaStage eraseStatus = new TwsEraseStatusStage(FotaManager.this);
        BaseFotaStage compareStage = new TwsCompareStage(FotaManager.this);
        SimpleStage cmd3 = new SimpleStage(FotaManager.this, 3);
        SimpleStage cmd10 = new SimpleStage(FotaManager.this, 10);

        WriteStateStage ws1 = new WriteStateStage(FotaManager.this, 0x300, 0x00);
        WriteStateStage ws2 = new WriteStateStage(FotaManager.this, 0x300, 0x01);
        ProgressStage progressStage = new ProgressStage(FotaManager.this);
        WriteStateStage ws4 = new WriteStateStage(FotaManager.this, 0x301, 0x00);
        WriteStateStage ws5 = new WriteStateStage(FotaManager.this, 0x301, 0x01);
        WriteStateStage ws6 = new WriteStateStage(FotaManager.this, 0x310, 0x00);
        EraseProgressStage eraseProgressStage = new EraseProgressStage(FotaManager.this);

        BaseFotaStage relay1 = new RelayCommand(FotaManager.this, (byte) 0x00);
        WriteStateStage ws8 = new WriteStateStage(FotaManager.this, 0x311, 0x00);
        BaseFotaStage relay2 = new RelayCommand(FotaManager.this,  (byte) 0x01);
        WriteStateStage ws10 = new WriteStateStage(FotaManager.this, 0x311, 0x01);
        SimpleStage cmd9 = new SimpleStage(FotaManager.this, 9);

        // relay1 with WritePartnerStateCheckIntegrity_stages drops relay2 and the second 0x311
        // write, so SimpleStage 9 follows the first 0x311 write.
        relay1.addNext(SkipType.WritePartnerStateCheckIntegrity_stages, relay2);
        relay1.addNext(SkipType.WritePartnerStateCheckIntegrity_stages, ws10);
        relay2.addNext(SkipType.WritePartnerStateCheckIntegrity_stages, ws10);

        // For example, eraseStatus with Compare_stages leaves SimpleStage 10, the 0x300 and 0x301
        // writes with 1, the progress stage and the rest. With CompareErase_stages it leaves
        // SimpleStage 3, followed by the 0x310 write and the erase progress stage.
        eraseStatus.addNext(SkipType.Compare_stages, compareStage);
        eraseStatus.addNext(SkipType.Compare_stages, cmd3);
        eraseStatus.addNext(SkipType.Compare_stages, ws1);
        eraseStatus.addNext(SkipType.Compare_stages, ws4);

        eraseStatus.addNext(SkipType.CompareErase_stages, compareStage);
        eraseStatus.addNext(SkipType.CompareErase_stages, cmd10);
        eraseStatus.addNext(SkipType.CompareErase_stages, ws1);
        eraseStatus.addNext(SkipType.CompareErase_stages, ws2);
        eraseStatus.addNext(SkipType.CompareErase_stages, progressStage);
        eraseStatus.addNext(SkipType.CompareErase_stages, ws4);
        eraseStatus.addNext(SkipType.CompareErase_stages, ws5);

        compareStage.addNext(SkipType.Erase_stages, cmd10);
        compareStage.addNext(SkipType.Erase_stages, ws1);
        compareStage.addNext(SkipType.Erase_stages, ws2);
        compareStage.addNext(SkipType.Erase_stages, progressStage);
        compareStage.addNext(SkipType.Erase_stages, ws4);
        compareStage.addNext(SkipType.Erase_stages, ws5);

        // Client_Erase_stages drops only SimpleStage 10 and the 0x300 and 0x301 writes with 1.
        compareStage.addNext(SkipType.Client_Erase_stages, cmd10);
        compareStage.addNext(SkipType.Client_Erase_stages, ws2);
        compareStage.addNext(SkipType.Client_Erase_stages, ws5);
        // All_stages from compareStage drops everything from SimpleStage 10 through the erase
        // progress stage, so relay1 follows SimpleStage 3.
        SkipType skipErase = SkipType.All_stages;

        compareStage.addNext(skipErase, cmd10);
        compareStage.addNext(skipErase, ws1);
        compareStage.addNext(skipErase, ws2);
        compareStage.addNext(skipErase, progressStage);
        compareStage.addNext(skipErase, ws4);
        compareStage.addNext(skipErase, ws5);
        compareStage.addNext(skipErase, ws6);
        compareStage.addNext(skipErase, eraseProgressStage);

        // Sinlge_StateUpdate_stages drops SimpleStage 3 and the two writes with 0, leaving
        // SimpleStage 10, the writes with 1 and the progress stages.
        compareStage.addNext(SkipType.Sinlge_StateUpdate_stages, cmd3);
        compareStage.addNext(SkipType.Sinlge_StateUpdate_stages, ws1);
        compareStage.addNext(SkipType.Sinlge_StateUpdate_stages, ws4);

        // The resulting order is SimpleStage 7, ModeStage, SimpleStage 0, erase status, compare,
        // SimpleStages 3 and 10, the 0x300 writes with 0 and 1, progress, the 0x301 writes with 0
        // and 1, the 0x310 write, erase progress, relay 0, the 0x311 write with 0, relay 1, the
        // 0x311 write with 1 and SimpleStage 9.
        stageQueue.offer(eraseStatus);
        stageQueue.offer(compareStage);
        stageQueue.offer(cmd3);
        stageQueue.offer(cmd10);
        stageQueue.offer(ws1);
        stageQueue.offer(ws2);
        stageQueue.offer(progressStage);
        stageQueue.offer(ws4);
        stageQueue.offer(ws5);
        stageQueue.offer(ws6);
        stageQueue.offer(eraseProgressStage);
        stageQueue.offer(relay1);
        stageQueue.offer(ws8);
        stageQueue.offer(relay2);
        stageQueue.offer(ws10);
        stageQueue.offer(cmd9);

        startPollStageQueue();
    }

    /**
     * Points link at agentLink or partnerLink under timerLock, so later sends, including abort and
     * cancel replies, go to the chosen device. Any other role leaves link as it was, and a lock
     * wait longer than 3 s changes nothing.
     */
    public void switchHost(FotaRole target) {
        boolean locked = timerLock.tryLock();

        try {
            if (!locked) {
                locked = timerLock.tryLock(3000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            logger.d(TAG, "function = switchHost, variable = " + target.toString());

            if (target == FotaRole.AGENT) {
                link = agentLink;
            } else if (target == FotaRole.PARTNER) {
                link = partnerLink;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) timerLock.unlock();
        }
    }

    /**
     * Restarts the periodic ping. The old timer and the current stage are stopped first, the
     * shared PingCommand no-response count is zeroed, and a CancelTimerTask built with 1 then runs
     * every 9 s, starting after 9 s. stopPingTimerTask takes pingLock again on the same thread,
     * which a reentrant lock allows.
     */
    public void startPingTimerTask() {
        logger.d(TAG, "function = startPingTimerTask()");
        boolean locked = pingLock.tryLock();

        try {
            if (!locked) {
                locked = pingLock.tryLock(5000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            // This also stops the current stage and, when a ping timer was running, unlocks
            // the scheduler.
            stopPingTimerTask();
            pinging = true;

            PingCommand.noRespCount.set(0);
            pingTask = new CancelTimerTask(FotaManager.this,  1);

            Timer timer = new Timer();
            pingTimer = timer;

            long duration = 9000;
            timer.scheduleAtFixedRate(pingTask, duration, duration);
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) pingLock.unlock();
        }
    }

    /**
     * Stops the current stage even when no ping timer exists, then cancels the ping timer and its
     * task and drops both references. A later startPingTimerTask therefore creates new ones.
     */
    public void stopPingTimerTask() {
        logger.d(TAG, "function = stopPingTimerTask()");
        boolean locked = pingLock.tryLock();

        try {
            if (!locked) {
                locked = pingLock.tryLock(5000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            FotaStage current = currentStage;
            if (current != null) {
                ((BaseFotaStage) current).stop();
            }
            if (pingTimer != null) {
                pingTimer.cancel();
                pingTimer = null;
                // The scheduler is unlocked only when a ping timer was running.
                link.unlockScheduler("LorvevelFOTA");
            }
            if (pingTask != null) {
                pingTask.cancel();
                pingTask = null;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) pingLock.unlock();
        }
    }

    /**
     * Cancels and clears retryTimer and respTimer under timerLock. Each is handled only if set, so
     * a second call cancels nothing.
     */
    public void cancelResponseTimeout() {
        boolean locked = timerLock.tryLock();

        try {
            if (!locked) {
                locked = timerLock.tryLock(3000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
                logger.d(TAG, "timer = cancel mTimerForRetryTask");
            }
            if (respTimer != null) {
                respTimer.cancel();
                respTimer = null;
                logger.d(TAG, "timer = cancel mTimerForRspTimeout");
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) timerLock.unlock();
        }
    }

    /**
     * Drains the stage queue into a new queue, leaving out the stages that the
     * current stage skips for the given type.
     */
    public Queue<FotaStage> regenStageQueue(SkipType skipType) {
        // currentStage must be non-null. When it has no list for skipType, the same queue comes
        // back untouched. Otherwise stageQueue is left empty, so the caller must store the
        // returned queue. For example, a queue A, B, C with skip list [B] yields A, C, with
        // membership decided by the list's contains.
        String text = "function = reGenStageQueue(" + skipType + ")";
        logger.d(TAG, text);
        ConcurrentLinkedQueue<FotaStage> queue = new ConcurrentLinkedQueue<>();
        LinkedList skipped = ((BaseFotaStage) currentStage).getStagesToSkip(skipType);
        if (skipped == null) {
            return stageQueue;
        }
        while (stageQueue.size() > 0) {
            FotaStage stage = stageQueue.poll();
            if (skipped.contains(stage)) {
                continue;
            }
            queue.add(stage);
        }
        return queue;
    }

    /**
     * The old queue is cleared before it is replaced, so any other holder of it also sees it
     * empty.
     */
    public void renewStageQueue() {
        logger.d(TAG, "function = renewStageQueue()");

        if (stageQueue != null) {
            stageQueue.clear();
        }
        stageQueue = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void setFailure(FotaResultCode error) {
        logger.d(TAG, "function = notifyErrorCode");
        notifyError(error);
    }

    /**
     * Listeners get onError before the state machines get FotaEvent.Finish.
     */
    public void notifyError(FotaResultCode error) {
        String text = "function = notifyError: error: " + error.toString();
        logger.d(TAG, text);

        for (FotaListener callback : listeners) {
            if (null == callback) continue;
            callback.onError(error);
        }
        notifyStateUpdate(FotaEvent.Finish);
    }

    @Override
    public void setCommitting(boolean val) {
        this.resumable = val;
    }

    /**
     * The payload is 0x07, then 3 when cancelFlag is set or 1 otherwise, then the given byte.
     * Clearing commitPending keeps a later state reply in handleTwsQueriedStates from being treated as a
     * commit result.
     */
    public void sendAbortCommand(byte payload) {
        byte param = cancelFlag ? (byte) 3 : (byte) 1;
        commitPending = false;
        FotaConfig config = new FotaConfig(new byte[]{0x07, param, payload}, (byte) 0x5A, 0x1C03);
        // Sent over the current link, so switchHost decides which device receives the abort.
        link.send(config.toBytes());
    }

    /**
     * Interrupts and drops the long-packet thread only while it is alive; a finished thread stays
     * referenced until startLongPacketTimer replaces it. Interruption is only a request, so the
     * thread may keep running briefly after this returns.
     */
    @Override
    public void reset() {
        boolean locked = longPacketLock.tryLock();
        try {
            if (!locked) {
                locked = longPacketLock.tryLock(5000L, TimeUnit.MILLISECONDS);
            }
            if (!locked) {
                return;
            }
            if (longPacketTimer != null && longPacketTimer.isAlive()) {
                longPacketTimer.interrupt();
                longPacketTimer = null;
                logger.d(TAG, "mTimerForLongPacket = null");
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) longPacketLock.unlock();
        }
    }
}
