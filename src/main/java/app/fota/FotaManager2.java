/*
 * Runs a firmware-update session with a connected device over a DeviceLink by queuing FotaStage
 * objects and running them one at a time as currentStage. Entry points such as
 * queryAfterConnected, startSingleCommit, startTwsCommit and startSendCancelCmd renew stageQueue,
 * offer their stages and start the head. The stages call back through the FotaDevice methods to
 * send the next command, retry, time out or report progress. Two-byte states queried from the
 * device choose the next dual action through notifyDualAction. Three ReentrantLocks guard the ping
 * timer, the retry and response timers and the long-packet thread. currentRole is static, so every
 * instance shares it.
 */
package app.fota;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import connection.ConnectParams;
import app.lorvevel.control.FotaListener;
import app.lorvevel.control.FotaStatusListener;
import app.device.ConnectionFactory;
import flow.FlowState;
import flow.FotaState;
import image.FotaImage;
import logging.LogHelper;
import config.FotaConfig;
import role.FotaRole;
import app.gartevik.DeviceLink;
import util.ByteUtils;
import fota.AgentCommand;
import fota.EraseProgressStage;
import fota.FotaCommand;
import fota.PingCommand;
import fota.ProgressStage;
import stage.BaseFotaStage;
import stage.CancelCommand;
import stage.FotaStage;
import fota.base.SimpleStage;
import stage.SkipType;
import fota.stage.CompareStage;
import fota.stage.EraseStage;
import fota.stage.RelayCommand;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements FotaDevice so that stages can read and set session values. Several accessors map to
 * fields with different names: getPacketSize returns progress, getMaxLength returns
 * packetInterval, getCounter returns interval and getCommitCount returns statusCode.
 */
public final class FotaManager2 implements FotaDevice {
    /**
     * Static, so it is shared by every instance. setState writes it, and queryAfterConnected
     * resets it to AGENT.
     */
    public static FotaRole currentRole = FotaRole.AGENT;
    /**
     * Static and mutable, so a change here is seen by every instance.
     */
    public static int defaultBufferSize = 524288;
    /**
     * Set by handleTwsQueriedStates from the first two agent state bytes, read little-endian.
     * notifyDualAction compares it with 257 and handleTwsQueriedStates compares it with 785.
     */
    public int agentFotaState;
    public FotaImage agentInfo;
    public InputStream agentInputStream;
    /**
     * Written only by notifyAgentIsRight and returned by isConnected.
     */
    public boolean agentReady;
    public LorvevelLogger logger;
    public ConnectParams fotaInfo;
    public List<FotaListener> listeners;
    /**
     * A raw list that every loop casts to LinkedList<FotaStatusListener>, so it must hold only
     * FotaStatusListener elements or null.
     */
    public LinkedList statusListeners;
    public HostConnectionListener connectionListener;
    public boolean interrupted;
    public HostPacketDispatcher stateListener;
    /**
     * Guarded by longPacketLock. startLongPacketTimer replaces it, and reset interrupts it and
     * sets it to null.
     */
    public PacketTaskThread longPacketTimer;
    public Timer pingTimer;
    public FotaTimeTask pingTask;
    /**
     * Raw queue of FotaStage objects. renewStageQueue replaces it with a new
     * ConcurrentLinkedQueue, and the head is polled into currentStage.
     */
    public Queue stageQueue;
    /**
     * Only stored by sendOpcode and returned by readByte. Nothing in this class sends it.
     */
    public byte cmdId;
    /**
     * Set by cancelFota. It selects the cancel state byte in sendCancelCmd and the query variant
     * in queryAfterConnected, and it is passed to CancelCommand.
     */
    public boolean rebootAfterCancel;
    /**
     * Set true when either commit starts. While true, cancelFota returns at once. sendCancelCmd
     * clears it, and so does the commit-ending branch of notifyDualAction.
     */
    public boolean isDoingCommit;
    /**
     * Set through setCommitting. When false, notifyDualAction stores the new action but posts no
     * follow-up task.
     */
    public boolean flashOpAllowed;
    public int statusCode;
    /**
     * Incremented once each time startSingleCommit or startTwsCommit starts its first stage.
     */
    public int commitCount;
    /**
     * Set through setLinkReady and returned by isAvailable. It selects the long-packet branch in
     * actionAfterStageNotCompleted and gates notifyTransmitInterval.
     */
    public boolean longPacketMode;
    public String relayFilePath;
    public boolean queryStarted;
    public ReentrantLock pingLock;
    public ReentrantLock retryLock;
    public ReentrantLock longPacketLock;
    public int responseTimeout;
    /**
     * Delay in milliseconds before the retry timer fires in actionAfterStageNotCompleted.
     */
    public int retryDelay;
    /**
     * The dual action now in progress. handleTwsQueriedStates reads it to choose the next action,
     * and notifyStageProgress reports progress only for StartFota or TwsCommit.
     */
    public FotaState dualAction;
    public FlowState dualInfo;
    /**
     * Little-endian state from handleQueriedStates, captured and passed to FotaStateTask.
     */
    public int historyState;
    public int packetInterval;
    public boolean paused;
    public SkipType stagePlan;
    public int interval;
    public int progress;
    public int batteryThreshold;
    public int stepIndex;
    public int partnerFotaState;
    public InputStream partnerInputStream;
    public FotaImage partnerInfo;
    public String filePath;
    /**
     * Volatile, so a write from a timer thread or the main looper is seen by reads on any other
     * thread.
     */
    public volatile boolean running;
    public boolean stateInvalid;
    /**
     * Cast to BaseFotaStage throughout, so every stage placed here must extend it or a
     * ClassCastException follows.
     */
    public FotaStage currentStage;
    public int maxRetries;
    public String deviceName;
    /**
     * retryTimer and responseTimer are guarded by retryLock in cancelRespTimers and
     * startRespTimer. cancelTimer is managed only by cancelFota.
     */
    public Timer retryTimer;
    public Timer responseTimer;
    public Timer cancelTimer;
    /**
     * Hex text of the latest bytes passed to writeBytes.
     */
    public String lastReceivedData;
    public ConnectionFactory connectionManager;
    /**
     * Null until connectDevice finds a link. Most methods that send through it do not check for
     * null.
     */
    public DeviceLink deviceConnection;

    /**
     * Returns true only when the type is 90, the id is 2304, the module state word is 20 and the
     * result byte is 0. Every other case returns false, even when the id matches. data needs at
     * least 8 bytes, and 10 bytes once the state word equals 20.
     */
    public static boolean handleRhoDone(FotaManager2 manager, int raceId, byte[] data, int raceType) {
        boolean matches = false;
        if (raceType == 90 && raceId == 2304) {
            // Builds the state word from bytes 7 and 6. Bytes 0 to 5 are not read here.
            short stateWord = ByteUtils.bytesToShort(data[7], data[6]);
            LorvevelLogger logger = manager.logger;
            String tag = "AirohaFotaMgr1568Relay";
            if (stateWord != 20) {
                logger.d(tag, "state = module is not 20");
            } else {
                byte result = data[8];
                LogHelper.appendByteAndLog(data[9],
                        new StringBuilder("notify = RhoDone, race_id = 0x").append(ByteUtils.shortToHex((short) raceId))
                        .append(", race_type = 0x").append(ByteUtils.byteToHex((byte) raceType)).append(", variable = result: ")
                        .append(ByteUtils.byteToHex(result)).append("; agentChannel: "), logger, tag);
                // A non-zero result is only logged, and the method then returns false.
                if (result == 0) {
                    for (FotaListener listener : manager.listeners) {
                        if (listener != null) {
                            listener.onRoleSwitchDone();
                        }
                    }
                    matches = true;
                }
            }
        }
        return matches;
    }

    /**
     * Returns true for type 90 with id 7171 whatever the reason byte holds, and reads bytes 6 to
     * 8. It replies, stops the current stage, clears the queue, acknowledges and then reports the
     * mapped result code.
     */
    public static boolean handleDeviceCancel(FotaManager2 manager, int raceId, byte[] data, int raceType) {
        boolean matches = false;
        if (raceType == 90 && raceId == 7171) {
            matches = true;
            byte sourceId = data[6];
            byte partnerId = data[7];
            byte reason = data[8];
            String detailsText = String.format("sender:%02X; recipient:%02X; reason:%02X", sourceId, partnerId, reason);
            LorvevelLogger logger = manager.logger;
            String tag = "AirohaFotaMgr1568Relay";
            logger.d(tag, String.join("", "notify = Device Cancel FOTA, race_id = 0x", ByteUtils.shortToHex((short) raceId), ", race_type = 0x", ByteUtils.byteToHex((byte) raceType), ", variable = ", detailsText));
            manager.logError(detailsText);
            // The first reply uses type 91 on the same id with a single zero byte, and it is sent
            // before the stage is stopped.
            FotaConfig cancelReply = new FotaConfig(new byte[]{0}, (byte) 91, 7171);
            byte[] replyPayload = cancelReply.getBytes();
            manager.deviceConnection.send(replyPayload);
            FotaStage stage = manager.currentStage;
            if (stage != null) {
                ((BaseFotaStage) stage).stop();
            }
            // Clearing leaves no queued stage behind the one just stopped.
            manager.stageQueue.clear();
            // The acknowledgement uses type 93 and echoes the sender, recipient and reason bytes
            // unchanged.
            FotaConfig acknowledgement = new FotaConfig(new byte[]{sourceId, partnerId, reason}, (byte) 93, 7171);
            byte[] ackPayload = acknowledgement.getBytes();
            manager.deviceConnection.send(ackPayload);
            // Reasons map as follows: 0 is DEVICE_CANCELLED, 1 is FOTA_FAIL, 2 is TIMEOUT, 3 is
            // PartnerLoss and 4 is NOT_ALLOWED. Anything else is UnKnownReason. The byte is
            // signed, so 0xFF arrives as -1 and also maps to unknown.
            if (reason == 0) {
                manager.setFailure(FotaResultCode.DEVICE_CANCELLED);
            } else if (reason != 1) {
                if (reason == 2) {
                    manager.setFailure(FotaResultCode.Device_Cancelled_FOTA_TIMEOUT);
                } else if (reason == 3) {
                    manager.setFailure(FotaResultCode.Device_Cancelled_PartnerLoss);
                } else if (reason != 4) {
                    manager.setFailure(FotaResultCode.FotaCanceled_ByDevice_UnKnownReason);
                } else {
                    manager.setFailure(FotaResultCode.Device_Cancelled_FOTA_NOT_ALLOWED);
                }
            } else {
                manager.setFailure(FotaResultCode.Device_Cancelled_FOTA_FAIL);
            }
        }
        return matches;
    }

    /**
     * Only logs the label under the relay tag.
     */
    public static void notifyAppCompleted(FotaManager2 manager, String label) {
        String message = LogHelper.join("function = notifyAppListenerCompleted(", label, ")");
        manager.logger.d("AirohaFotaMgr1568Relay", message);
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) manager.statusListeners) {}
    }

    /**
     * Requires currentStage to be a non-null BaseFotaStage. If the stage's command queue is empty,
     * a retry task is scheduled. In long-packet mode, the next command is sent only when no
     * responses are outstanding. Otherwise it is sent only when step equals the stage's raceType.
     */
    public static void actionAfterStageNotCompleted(FotaManager2 manager, int step) {
        String message = LogHelper.wrapInt("function = actionAfterStageNotCompleted(", step, ")");
        LorvevelLogger logger = manager.logger;
        String tag = "AirohaFotaMgr1568Relay";
        logger.d(tag, message);
        if (((BaseFotaStage) manager.currentStage).queue.isEmpty()) {
            logger.d(tag, "state = mCurrentStage isCmdQueueEmpty");
            // Stored in retryTimer so that cancelRespTimers can cancel it later.
            manager.retryTimer = new Timer();
            // Schedules the same FotaTimeTask kind 2 that startRespTimer uses, here delayed by
            // retryDelay.
            manager.retryTimer.schedule(new FotaTimeTask(manager, 2), manager.retryDelay);
        } else if (manager.longPacketMode) {
            logger.d(tag, "state = LongPacketMode");
            if (((BaseFotaStage) manager.currentStage).waitingRespCount == 0) {
                // Stops the long-packet thread before the next long packet goes out.
                manager.reset();
                logger.d(tag, "state = send next LongPacket cmd");
                ((BaseFotaStage) manager.currentStage).sendNext();
            } else {
                // Outstanding responses remain, so nothing is sent now and only the count is
                // logged.
                LogHelper.appendIntAndLog(new StringBuilder("state = WaitingRespCount= "),
                        ((BaseFotaStage) manager.currentStage).waitingRespCount, logger, tag);
            }
        } else if (step == ((BaseFotaStage) manager.currentStage).raceType) {
            logger.d(tag, "state = send next cmd");
            ((BaseFotaStage) manager.currentStage).sendNext();
        }
    }

    /**
     * Does nothing if the link is not ready or there is no current stage. Otherwise it ends the
     * run for a cancel stage, fails and cancels when retries are used up, or retries the stage.
     */
    public static void retryAction(FotaManager2 manager) {
        LorvevelLogger logger = manager.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = retryAction()");
        if (!manager.deviceConnection.isReady()) {
            logger.d("AirohaFotaMgr1568Relay", "state = device is disconnected");
            return;
        }

        FotaStage current = manager.currentStage;
        if (current == null) {
            logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage is null");
            return;
        }

        try {
            // A CancelCommand stage is never retried. Reaching this point reports USER_CANCELED
            // and stops the run.
            if (current instanceof CancelCommand) {
                manager.logError("FOTA Cancelled by User");
                manager.setFailure(FotaResultCode.USER_CANCELED);
                manager.deviceConnection.unlockScheduler("LorvevelFOTA");
                manager.running = false;
            } else if (((BaseFotaStage) current).isRetryExhausted()) {
                String msg = manager.currentStage.getClass().getSimpleName().concat(" retry failed");
                manager.logError(msg);
                manager.setFailure(FotaResultCode.CMD_RETRY_FAIL);
                manager.sendCancelCmd((byte) 2);
                manager.deviceConnection.unlockScheduler("LorvevelFOTA");
                manager.running = false;
            } else {
                // Each of the three branches releases the scheduler under the same name. Here the
                // release comes before the retry resends.
                manager.deviceConnection.unlockScheduler("LorvevelFOTA");
                ((BaseFotaStage) manager.currentStage).retry();
            }
        } catch (Exception e) {
            // Exceptions are only logged, so running and currentStage keep whatever values they
            // had.
            logger.e(e);
        }
    }

    /**
     * Returns the value stored by setProgress.
     */
    @Override
    public final int getPacketSize() {
        return progress;
    }

    @Override
    public final void setLinkReady(boolean enabled) {
        this.longPacketMode = enabled;
    }

    /**
     * Stored in packetInterval and read back through getMaxLength.
     */
    @Override
    public final void setTimeout(int delayMs) {
        this.packetInterval = delayMs;
    }

    /**
     * Returns the partner stream. getResponseStream returns the agent stream.
     */
    @Override
    public final InputStream openInputStream() {
        return partnerInputStream;
    }

    /**
     * Sets flashOpAllowed, which gates the delayed post in notifyDualAction.
     */
    @Override
    public final void setCommitting(boolean enabled) {
        this.flashOpAllowed = enabled;
    }

    @Override
    public final void setCurrentPacket(SkipType stage) {
        this.stagePlan = stage;
    }

    /**
     * Returns the threshold stored by startSingleCommit. startTwsCommit does not change it.
     */
    @Override
    public final int getBatteryThrd() {
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = getBatteryThrd()");
        LogHelper.appendIntAndLog(new StringBuilder("variable = mBatteryThrd: "), batteryThreshold, logger, "AirohaFotaMgr1568Relay");
        return batteryThreshold;
    }

    @Override
    public final boolean isConnected() {
        return this.agentReady;
    }

    /**
     * Only records the opcode for readByte and sends nothing.
     */
    @Override
    public final void sendOpcode(byte opcode) {
        this.cmdId = opcode;
    }

    @Override
    public final InputStream getResponseStream() {
        return this.agentInputStream;
    }

    @Override
    public final int getRetryLimit() {
        return this.maxRetries;
    }

    /**
     * In long-packet mode the interval goes into the static BaseFotaStage.transmitInterval, which
     * every stage shares. Otherwise it is only logged.
     */
    @Override
    public final void notifyTransmitInterval(byte op, short interval) {
        String message = String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", Byte.valueOf(op),
                Short.valueOf(interval));
        logger.d("AirohaFotaMgr1568Relay", message);
        if (this.longPacketMode) {
            BaseFotaStage.transmitInterval = interval;
        }
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {}
    }

    /**
     * Ignored while a commit is in progress. Otherwise it stops the long-packet thread, the
     * timers, the stage and the queue, then schedules FotaTimeTask kind 0 after 2000 ms. A second
     * call within those 2 s cancels the first timer, so only one kind-0 task remains pending.
     */
    public final void cancelFota(boolean needsReboot) {
        String request = "function = cancelFota(" + needsReboot + ")";
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", request);
        if (isDoingCommit) {
            LogHelper.appendBooleanAndLog(new StringBuilder("variable = mIsDoingCommit: "), isDoingCommit, logger, "AirohaFotaMgr1568Relay");
            return;
        }
        // Logged with an empty tag, unlike most lines here.
        logger.d("", "fota_step = cancel FOTA");
        reset();
        cancelRespTimers();
        Timer timer = this.cancelTimer;
        if (timer != null) {
            timer.cancel();
            this.cancelTimer = null;
            logger.d("AirohaFotaMgr1568Relay", "state = cancel mTimerSendCancelCmd");
        }
        FotaStage stage = this.currentStage;
        if (stage != null) {
            String cmdClass = stage.getClass().getSimpleName();
            logger.d("AirohaFotaMgr1568Relay", "state = stopping: ".concat(cmdClass));
            ((BaseFotaStage) this.currentStage).stop();
        }
        Collection queue = this.stageQueue;
        if (queue != null) {
            queue.clear();
        }
        // Read later by sendCancelCmd (state byte 3 or 1), startSendCancelCmd and
        // queryAfterConnected (dual or single query).
        this.rebootAfterCancel = needsReboot;
        logger.d("AirohaFotaMgr1568Relay", "state = mTimerSendCancelCmd delay 2000ms");
        Timer cancelTimer = new Timer();
        this.cancelTimer = cancelTimer;
        cancelTimer.schedule(new FotaTimeTask(this, 0), 2000L);
    }

    /**
     * Reports INTERRUPTED through onError to every non-null listener.
     */
    public final void notifyInterrupted() {
        logger.d("AirohaFotaMgr1568Relay", "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");
        for (FotaListener listener : this.listeners) {
            if (listener != null) {
                listener.onError(FotaResultCode.INTERRUPTED);
            }
        }
    }

    /**
     * Maps a stage's counts onto 0–99 using a base and a span. Example: with firstPartTotal 60 and
     * secondPartTotal 40, the split is 60. A ProgressStage then gets (0, 60), and completed 10
     * with pending 30 gives (10 + 60 − 30) / 60 × 60 = 40. An EraseProgressStage gets (60, 39).
     */
    public final void notifyStageProgress(FotaRole role, FotaStage stage, int completed, int pending) {
        IntPair weights;
        boolean isCommand = stage instanceof FotaCommand;
        if (isCommand) {
            weights = new IntPair(0, 99);
        } else {
            int progressWeight = BaseFotaStage.firstPartTotal;
            int firstHalfPercentage = 0;
            // With firstPartTotal at 20 or below the split stays 0. ProgressStage and CompareStage
            // then fall through to the later checks, and if none match they are not reported.
            if (progressWeight > 20) {
                float weight = progressWeight;
                firstHalfPercentage = (int) (weight / (BaseFotaStage.secondPartTotal + weight) * 100.0F);
            }
            if (stage instanceof ProgressStage && BaseFotaStage.firstPartTotal > 20) {
                weights = new IntPair(0, firstHalfPercentage);
            } else if (stage instanceof EraseProgressStage) {
                weights = new IntPair(firstHalfPercentage, 99 - firstHalfPercentage);
            } else if (stage instanceof RelayCommand) {
                weights = new IntPair(99, 1);
            } else if (stage instanceof CompareStage && BaseFotaStage.firstPartTotal > 20) {
                weights = new IntPair(0, firstHalfPercentage);
            } else if (stage instanceof EraseStage) {
                weights = new IntPair(firstHalfPercentage, 99 - firstHalfPercentage);
            } else {
                // A base of -1 marks an unknown stage type, and the check below returns without
                // reporting.
                weights = new IntPair(-1, 0);
            }
        }
        int base = weights.first;
        if (base < 0) {
            return;
        }
        int span = weights.second;
        float ratio;
        if (stage instanceof ProgressStage) {
            int total = BaseFotaStage.firstPartTotal;
            ratio = (float) (completed + (total - pending)) / total * span + base;
        } else if (stage instanceof EraseProgressStage) {
            int total = BaseFotaStage.secondPartTotal;
            ratio = (float) (completed + (total - pending)) / total * span + base;
        } else if (isCommand) {
            int total = BaseFotaStage.commandWeight;
            ratio = (float) (completed + (total - pending)) / total * span + base;
        } else {
            // RelayCommand, CompareStage and EraseStage use completed / pending directly. For
            // example, a RelayCommand with 1 of 2 gives 0.5 × 1 + 99 = 99. pending must be
            // non-zero here.
            ratio = (float) completed / pending * span + base;
        }
        // Truncation toward zero, so 39.9 reports as 39.
        int overall = (int) ratio;
        String detail = LogHelper.builderWithInt("state = over-all progress: ", overall, "; ").append(stage.getClass().getSimpleName()).toString();
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", detail);
        FotaState action = this.dualAction;
        // Progress under any other action is logged only and never reaches listeners.
        if (action == FotaState.StartFota || action == FotaState.TwsCommit) {
            for (FotaListener listener : this.listeners) {
                if (listener != null) {
                    listener.onProgress(overall, role);
                }
            }
        }
    }

    /**
     * Only logs the status text.
     */
    public final void notifyAppListenerStatus(String status) {
        String message = LogHelper.join("function = notifyAppListnerStatus(", status, ")");
        logger.d("AirohaFotaMgr1568Relay", message);
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {}
    }

    /**
     * A repeated StartFota is ignored. While a TwsCommit is being committed, any call ends the
     * commit and reports success or COMMIT_FAIL, whatever action it passes. Otherwise the action
     * is stored and a follow-up task is posted when flash operations are allowed.
     */
    public final void notifyDualAction(FotaState action) {
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = notifyDualAction()");
        logger.d("AirohaFotaMgr1568Relay", "state = actionEnum: " + action);
        logger.d("AirohaFotaMgr1568Relay", "state = mActingDualAction: " + this.dualAction);
        LogHelper.appendBooleanAndLog(new StringBuilder("state = mIsDoingCommit: "), this.isDoingCommit, logger, "AirohaFotaMgr1568Relay");
        boolean unchanged = FotaState.StartFota == this.dualAction && FotaState.StartFota == action;
        if (unchanged) {
            return;
        }
        if (this.isDoingCommit && FotaState.TwsCommit == this.dualAction) {
            this.running = false;
            this.isDoingCommit = false;
            this.filePath = null;
            this.dualAction = FotaState.UNKNOWN;
            logger.d("AirohaFotaMgr1568Relay", "state = mActingDualAction: " + this.dualAction);
            // Success requires both agent and partner states to equal 257. Any other pair reports
            // COMMIT_FAIL.
            if (this.agentFotaState == 257 && this.partnerFotaState == 257) {
                for (FotaListener listener : this.listeners) {
                    if (listener != null) {
                        listener.onCommitSuccess();
                    }
                }
            } else {
                notifyError(FotaResultCode.COMMIT_FAIL);
            }
        } else {
            this.dualAction = action;
            if (!this.flashOpAllowed) {
                LogHelper.appendBooleanAndLog(new StringBuilder("error: mIsFlashOperationAllowed: "), this.flashOpAllowed, logger, "AirohaFotaMgr1568Relay");
            } else {
                // Posts A2dpStateRunnable kind 1 to the main looper after 1000 ms. This needs
                // connectionManager and its context to be non-null.
                new Handler(this.connectionManager.context.getMainLooper()).postDelayed(new A2dpStateRunnable(1, this, action), 1000L);
            }
        }
    }

    /**
     * Null entries in listeners are skipped.
     */
    public final void notifyError(FotaResultCode error) {
        String detail = "function = notifyError: error: " + error.toString();
        logger.d("AirohaFotaMgr1568Relay", detail);
        for (FotaListener listener : this.listeners) {
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    public final void notifyAgentState(byte dualRole, String state, int partnerVersion) {
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {}
    }

    /**
     * Runs only when the queue is null or empty. Otherwise it only logs and leaves the running
     * stages alone. Both variants queue AgentCommand(0, 1) and then AgentCommand(0, 0), and they
     * differ only in the final SimpleStage, 9 or 2.
     */
    public final void queryAfterConnected() {
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = queryAfterConnected()");
        Collection queue = this.stageQueue;
        if (queue != null && !queue.isEmpty()) {
            logger.d("AirohaFotaMgr1568Relay", "state = mStagesQueue is not empty");
        } else {
            // Resets the static role shared by all instances before a new query.
            currentRole = FotaRole.AGENT;
            this.queryStarted = false;
            if (this.rebootAfterCancel) {
                logger.d("AirohaFotaMgr1568Relay", "function = queryDualFotaInfo");
                renewStageQueue();
                // Static flag, so the change applies to every FotaConfig built after this point.
                FotaConfig.useFlags = false;
                this.stageQueue.offer(new AgentCommand(this, (byte) 0, 1));
                this.stageQueue.offer(new AgentCommand(this, (byte) 0, 0));
                this.stageQueue.offer(new SimpleStage(this, 9));
                startPollStageQueue();
            } else {
                logger.d("AirohaFotaMgr1568Relay", "function = querySingleFotaInfo");
                renewStageQueue();
                FotaConfig.useFlags = false;
                this.stageQueue.offer(new AgentCommand(this, (byte) 0, 1));
                this.stageQueue.offer(new AgentCommand(this, (byte) 0, 0));
                this.stageQueue.offer(new SimpleStage(this, 2));
                startPollStageQueue();
            }
            for (FotaListener listener : this.listeners) {}
        }
    }

    /**
     * Drains stageQueue into a new queue, leaving out the skipped stages, and returns that queue
     * without storing it. After the call stageQueue is empty, and the caller must keep the result.
     * Example: [A, B, C] with B skipped returns [A, C]. When no skip list exists, the original
     * queue is returned untouched.
     */
    public final Queue regenStageQueue(SkipType skipType) {
        String detail = "function = reGenStageQueue(" + skipType + ")";
        logger.d("AirohaFotaMgr1568Relay", detail);
        ConcurrentLinkedQueue result = new ConcurrentLinkedQueue<>();
        LinkedList skippedStages = ((BaseFotaStage) this.currentStage).getStagesToSkip(skipType);
        if (skippedStages == null) {
            return this.stageQueue;
        }
        while (this.stageQueue.size() > 0) {
            FotaStage stage = (FotaStage) this.stageQueue.poll();
            // contains uses equals, so a stage equal to a skipped one is dropped as well.
            if (skippedStages.contains(stage)) {
                continue;
            }
            result.add(stage);
        }
        return result;
    }

    @Override
    public final void setState(FotaRole role) {
        FotaManager2.currentRole = role;
    }

    /**
     * Clears the old queue before replacing it, so any other holder of the old object also sees it
     * empty.
     */
    public final void renewStageQueue() {
        logger.d("AirohaFotaMgr1568Relay", "function = renewStageQueue()");
        Collection queue = this.stageQueue;
        if (queue != null) {
            queue.clear();
        }
        this.stageQueue = new ConcurrentLinkedQueue<>();
    }

    @Override
    public final SkipType getCurrentPacket() {
        return this.stagePlan;
    }

    /**
     * Sends {7, state, reason} as type 90 on id 7171, with state 3 when a reboot was requested and
     * 1 otherwise. Clearing isDoingCommit lets a later cancelFota proceed.
     */
    public final void sendCancelCmd(byte reason) {
        int state = this.rebootAfterCancel ? 3 : 1;
        this.isDoingCommit = false;
        FotaConfig cancelConfig = new FotaConfig(new byte[]{7, (byte) state, reason}, (byte) 90, 7171);
        byte[] payload = cancelConfig.getBytes();
        this.deviceConnection.send(payload);
    }

    /**
     * Stores the flag for isConnected, then passes it to every non-null status listener.
     */
    @Override
    public final void notifyAgentIsRight(boolean agentReady) {
        this.agentReady = agentReady;
        String detail = "function = notifyAgentIsRight(" + agentReady + ")";
        logger.d("AirohaFotaMgr1568Relay", detail);
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {
            if (listener != null) {
                listener.onAgentIsRight(agentReady);
            }
        }
    }

    /**
     * The name is stored even when no link is found. In that case deviceConnection becomes null
     * and no listeners are registered.
     */
    public final void connectDevice(String deviceName) {
        this.deviceName = deviceName;
        DeviceLink link = this.connectionManager.getDeviceLink(deviceName);
        this.deviceConnection = link;
        if (link != null) {
            // Both listeners are registered under the same tag.
            link.registerConnectionListener("AirohaFotaMgr1568Relay", this.connectionListener);
            this.deviceConnection.addDataListener("AirohaFotaMgr1568Relay", this.stateListener);
        }
    }

    /**
     * Sends nothing. The bytes become hex text, which is stored and handed to status listeners
     * under the agent role id.
     */
    @Override
    public final void writeBytes(byte[] data) {
        this.lastReceivedData = ByteUtils.bytesToHex(data);
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {
            if (listener != null) {
                listener.onDataReady(FotaRole.AGENT.getId(), this.lastReceivedData);
            }
        }
    }

    /**
     * The fields are assigned before the checks, so after an exception they still hold the
     * rejected paths. A null path skips its check.
     */
    public final void setFilePaths(String filePath, String differPath) {
        this.filePath = filePath;
        this.relayFilePath = differPath;
        if (filePath != null && !new File(this.filePath).exists()) {
            throw new IllegalArgumentException("file(filePath) not found");
        }
        if (this.relayFilePath != null && !new File(this.relayFilePath).exists()) {
            throw new IllegalArgumentException("file(relayFilePath) not found");
        }
    }

    @Override
    public final byte readByte() {
        return this.cmdId;
    }

    /**
     * Tries the lock at once, then waits up to 5 s. If the lock is not obtained, no ping is
     * scheduled and nothing is reported. The nested stopPingTimerTask takes the same lock again,
     * which a ReentrantLock allows. The first ping runs after 9 s, then every 9 s.
     */
    public final void startPingTimerTask() {
        logger.d("AirohaFotaMgr1568Relay", "function = startPingTimerTask()");
        try {
            if (this.pingLock.tryLock() || this.pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // Also stops the current stage, since stopPingTimerTask does that before
                // cancelling the timer.
                this.stopPingTimerTask();
                this.running = true;
                // Clears the shared no-response counter so that the new ping task starts from
                // zero.
                PingCommand.noRespCount.set(0);
                this.pingTask = new FotaTimeTask(this, 1);
                Timer pingTimer = new Timer();
                this.pingTimer = pingTimer;
                pingTimer.scheduleAtFixedRate(this.pingTask, 9000L, 9000L);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (this.pingLock.isHeldByCurrentThread()) {
                this.pingLock.unlock();
            }
        }
    }

    @Override
    public final void setProgress(int size) {
        this.progress = size;
    }

    /**
     * Requires a non-empty queue. Polling an empty one yields null, and the start call then throws
     * a NullPointerException.
     */
    public final void startPollStageQueue() {
        logger.d("AirohaFotaMgr1568Relay", "function = startPollStagetQueue()");
        this.running = true;
        this.stageQueue.size();
        FotaStage stage = (FotaStage) this.stageQueue.poll();
        this.currentStage = stage;
        ((BaseFotaStage) stage).start();
    }

    @Override
    public final boolean isAvailable() {
        return this.longPacketMode;
    }

    /**
     * Replaces all queued work with a single CancelCommand. If it must be retried, retryAction
     * reports USER_CANCELED instead.
     */
    public final void startSendCancelCmd() {
        logger.d("AirohaFotaMgr1568Relay", "function = startSendCancelCmd()");
        this.queryStarted = false;
        renewStageQueue();
        this.stageQueue.offer(new CancelCommand(this, rebootAfterCancel));
        startPollStageQueue();
    }

    @Override
    public final int getMaxLength() {
        return packetInterval;
    }

    /**
     * Queues AgentCommand(0, 1) and then SimpleStage 4, and starts the head directly. A null
     * agentInfo throws at the getClass call after queryStarted and isDoingCommit have already been
     * set.
     */
    public final void startSingleCommit(int batteryThreshold) {
        String request = "function = startSingleCommit(" + batteryThreshold + ")";
        logger.d("AirohaFotaMgr1568Relay", request);
        this.queryStarted = false;
        this.isDoingCommit = true;
        this.agentInfo.getClass();
        this.batteryThreshold = batteryThreshold;
        renewStageQueue();

        this.stageQueue.offer(new AgentCommand(this, (byte) 0, 1));
        this.stageQueue.offer(new SimpleStage(this, 4));
        this.stageQueue.size();
        this.currentStage = (FotaStage) this.stageQueue.poll();
        ((BaseFotaStage) this.currentStage).start();
        this.commitCount += 1;
    }

    @Override
    public final FotaImage getLeaConnection() {
        return this.agentInfo;
    }

    /**
     * Same order as startSingleCommit, with partnerInfo as the null check. batteryThreshold is
     * only logged here and is not stored.
     */
    public final void startTwsCommit(int batteryThreshold) {
        String request = LogHelper.appendInt(batteryThreshold, "function = startTwsCommit(): batteryThrd: ");
        logger.d("AirohaFotaMgr1568Relay", request);
        this.queryStarted = false;
        this.isDoingCommit = true;
        this.partnerInfo.getClass();
        renewStageQueue();

        this.stageQueue.offer(new AgentCommand(this, (byte) 0, 1));
        // Differs from the single commit only in using SimpleStage 6 as the second stage.
        this.stageQueue.offer(new SimpleStage(this, 6));
        this.stageQueue.size();
        this.currentStage = (FotaStage) this.stageQueue.poll();
        ((BaseFotaStage) this.currentStage).start();
        this.commitCount += 1;
    }

    /**
     * Affects only the long-packet thread. A thread that has already finished is not interrupted
     * and keeps its reference. startLongPacketTimer calls this while already holding the same
     * lock, which reentrancy allows.
     */
    @Override
    public final void reset() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.longPacketLock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                Thread timer = this.longPacketTimer;
                if (timer != null && timer.isAlive()) {
                    this.longPacketTimer.interrupt();
                    this.longPacketTimer = null;
                    logger.d("AirohaFotaMgr1568Relay", "mTimerForLongPacket = null");
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Stops the current stage even when no ping timer exists. The scheduler is released only when
     * a ping timer was actually cancelled.
     */
    public final void stopPingTimerTask() {
        ReentrantLock lock = this.pingLock;
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = stopPingTimerTask()");
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                FotaStage current = this.currentStage;
                if (current != null) {
                    ((BaseFotaStage) current).stop();
                }
                Timer timer = this.pingTimer;
                if (timer != null) {
                    timer.cancel();
                    this.pingTimer = null;
                    this.deviceConnection.unlockScheduler("LorvevelFOTA");
                }
                TimerTask task = this.pingTask;
                if (task != null) {
                    task.cancel();
                    this.pingTask = null;
                }
            }
        } catch (Exception ex) {
            logger.e(ex);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Only logs the flag and the level.
     */
    @Override
    public final void notifyBatteryStatus(byte flag, int level) {
        String hex = ByteUtils.byteToHex(flag);
        String line = "function = notifyBatteryStatus(" + hex + "; " + level + ")";
        logger.d("AirohaFotaMgr1568Relay", line);
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {}
    }

    /**
     * Waits up to 3 s for retryLock. If the lock is not obtained, both timers are left running.
     */
    public final void cancelRespTimers() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.retryLock;
        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                Timer retryTimer = this.retryTimer;
                if (retryTimer != null) {
                    retryTimer.cancel();
                    this.retryTimer = null;
                    logger.d("AirohaFotaMgr1568Relay", "timer = cancel mTimerForRetryTask");
                }
                Timer responseTimer = this.responseTimer;
                if (responseTimer != null) {
                    responseTimer.cancel();
                    this.responseTimer = null;
                    logger.d("AirohaFotaMgr1568Relay", "timer = cancel mTimerForRspTimeout");
                }
            }
        } catch (Exception ex) {
            logger.e(ex);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final void setDelay(int delayMs) {
        this.interval = delayMs;
    }

    /**
     * Each array needs at least 2 bytes, read little-endian. With both states at 785, the next
     * action is TwsCommit if StartFota is running and StartFota otherwise. With only the agent at
     * 785, it is RoleSwitch during StartFota. Every other case chooses StartFota.
     */
    @Override
    public final void handleTwsQueriedStates(byte[] agentState, byte[] partnerState) {
        String agentHex = ByteUtils.formatBytes("", agentState);
        LogHelper.concatAndLog("RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", agentHex, logger, "AirohaFotaMgr1568Relay");
        this.notifyAgentState(FotaRole.AGENT.getId(), agentHex, ByteUtils.bytesToInt(agentState[1], agentState[0]));

        String partnerHex = ByteUtils.formatBytes("", partnerState);
        LogHelper.concatAndLog("RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", partnerHex, logger, "AirohaFotaMgr1568Relay");
        this.notifyAgentState(FotaRole.PARTNER.getId(), partnerHex, ByteUtils.bytesToInt(partnerState[1], partnerState[0]));

        // Example: bytes {0x11, 0x03} give 0x0311, which is 785.
        this.agentFotaState = (agentState[1] & 255) << 8 | agentState[0] & 255;
        this.partnerFotaState = (partnerState[1] & 255) << 8 | partnerState[0] & 255;
        logger.d("AirohaFotaMgr1568Relay", "function = handleTwsQueriedStates()");
        LogHelper.appendIntAndLog(new StringBuilder("state = mAgentFotaState: "), this.agentFotaState, logger, "AirohaFotaMgr1568Relay");
        LogHelper.appendIntAndLog(new StringBuilder("state = mPartnerFotaState: "), this.partnerFotaState, logger, "AirohaFotaMgr1568Relay");
        this.running = false;
        this.stateInvalid = false;
        if (this.agentFotaState == 785 && this.partnerFotaState == 785) {
            if (this.dualAction == FotaState.StartFota) {
                this.notifyDualAction(FotaState.TwsCommit);
            } else {
                this.notifyDualAction(FotaState.StartFota);
            }
        } else if (this.agentFotaState == 785 && this.partnerFotaState != 785) {
            if (this.dualAction == FotaState.StartFota) {
                // running is set back to true only for the role-switch path, after being cleared
                // above.
                this.running = true;
                this.notifyDualAction(FotaState.RoleSwitch);
            } else {
                this.notifyDualAction(FotaState.StartFota);
            }
        } else {
            this.notifyDualAction(FotaState.StartFota);
        }
    }

    /**
     * Returns true whenever a current stage exists, even if the lock was not obtained and no timer
     * was scheduled. The nested cancelRespTimers takes retryLock again, so older retry and
     * response timers are cancelled before the new one starts.
     */
    @Override
    public final boolean startRespTimer() {
        FotaStage stage = this.currentStage;
        boolean result = false;
        if (stage != null) {
            int timeoutMs = ((BaseFotaStage) stage).timeoutMs;
            LorvevelLogger logger = this.logger;
            ReentrantLock lock = this.retryLock;
            try {
                if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    this.cancelRespTimers();
                    logger.d("AirohaFotaMgr1568Relay", "timer = startRespTimer(" + timeoutMs + ")");
                    Timer responseTimer = new Timer();
                    this.responseTimer = responseTimer;
                    // On timeout, task kind 2 fires after the stage's own timeoutMs.
                    responseTimer.schedule(new FotaTimeTask(this, 2), timeoutMs);
                }
            } catch (Exception ex) {
                logger.e(ex);
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Hands the bytes as hex text to status listeners under the partner role id.
     */
    @Override
    public final void onDataReceived(byte[] data) {
        String partnerData = ByteUtils.bytesToHex(data);
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {
            if (listener != null) {
                listener.onDataReady(FotaRole.PARTNER.getId(), partnerData);
            }
        }
    }

    @Override
    public final void startLongPacketTimer() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.longPacketLock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                this.reset();
                // PacketTaskThread kind 1 runs as its own thread, which reset can interrupt.
                PacketTaskThread timer = new PacketTaskThread(1, this);
                this.longPacketTimer = timer;
                timer.start();
                logger.d("AirohaFotaMgr1568Relay", "timer = new LongPacketTimer start()");
            }
        } catch (Exception ex) {
            logger.e(ex);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final FotaImage getLinkDevice() {
        return this.partnerInfo;
    }

    /**
     * Returns the ping lock. A caller holding it makes startPingTimerTask and stopPingTimerTask
     * wait up to 5 s and then skip their work.
     */
    @Override
    public final ReentrantLock getLock() {
        return this.pingLock;
    }

    @Override
    public final int getCounter() {
        return this.interval;
    }

    @Override
    public final void setFailure(FotaResultCode error) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyErrorCode");
        this.notifyError(error);
    }

    /**
     * Returns the interrupted field.
     */
    @Override
    public final boolean isDoingRoleSwitch() {
        return this.interrupted;
    }

    /**
     * Logs the error with an empty tag.
     */
    @Override
    public final void logError(String message) {
        String line = LogHelper.concat("fota_step = Error, error = ", message);
        logger.d("", line);
        for (FotaStatusListener listener : (LinkedList<FotaStatusListener>) this.statusListeners) {}
    }

    /**
     * data needs at least 2 bytes, read little-endian as in handleTwsQueriedStates. The state is captured
     * before the post, so the task runs with this value 1000 ms later on the main looper.
     */
    @Override
    public final void handleQueriedStates(byte[] data) {
        String hex = ByteUtils.bytesToHexText(data);
        LogHelper.concatAndLog("fota_step = agent state: ", hex, logger, "");
        this.notifyAgentState(FotaRole.AGENT.getId(), hex, ByteUtils.bytesToInt(data[1], data[0]));
        // Example: {0x01, 0x01} gives 0x0101, which is 257.
        this.historyState = (data[1] & 255) << 8 | data[0] & 255;
        logger.d("AirohaFotaMgr1568Relay", "function = handleQueriedStates()");
        LogHelper.appendIntAndLog(new StringBuilder("state = historyState: "), this.historyState, logger, "AirohaFotaMgr1568Relay");
        this.running = false;
        this.stateInvalid = false;
        int state = this.historyState;
        new Handler(this.connectionManager.context.getMainLooper()).postDelayed(new FotaStateTask(this, state, 1), 1000L);
    }

    @Override
    public final DeviceLink getHostStatus() {
        return this.deviceConnection;
    }

    /**
     * Returns the value last passed to setPhase.
     */
    @Override
    public final int getCommitCount() {
        return this.statusCode;
    }

    @Override
    public final void setPhase(int phase) {
        this.statusCode = phase;
    }
}
