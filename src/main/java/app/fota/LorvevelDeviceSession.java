/*
 * Runs a firmware-over-the-air session with one device or with a pair (agent and partner). It
 * builds queues of stage objects, starts them one at a time, and reacts to queried state words,
 * device-cancel and role-handover notifications, and retry or timeout callbacks. Timers for
 * response timeout, retry, delayed cancel and periodic ping schedule DeviceCallback tasks back
 * into this session. Each timer field is guarded by its own ReentrantLock, taken with an immediate
 * try and then a timed wait. Errors, progress, commit and role-switch results go to FotaListener
 * entries in listeners, while raw data goes to FotaStatusListener entries in callbacks.
 * renewStageQueue must fill a fresh queue before startPollStageQueue polls its head.
 */
package app.fota;

import action.DelayedStateAction;
import android.content.Context;
import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class LorvevelDeviceSession implements FotaDevice {
    /**
     * Used as the log tag and also as the key under which setTargetAddress registers the
     * connection and data listeners on the device link.
     */
    private static final String TAG = "AirohaFotaMgr1568";

    public LorvevelLogger logger;
    public boolean queryInProgress;
    /**
     * Set through setCommitting; while false, handleDualAction still records the action but posts
     * nothing to run it.
     */
    public boolean flashOperationAllowed;
    public app.gartevik.DeviceLink device;
    public app.device.ConnectionFactory deviceManager;
    public String deviceAddress;
    public int maxDataLength;
    public boolean agentRight;
    public boolean partnerRight;
    /**
     * While true, cancelFota also sets cancelPending, and notifyAgentIsRight may report
     * completion; sendAbortCommand clears it.
     */
    public boolean waitingForPartner;
    public boolean cancelPending;
    /**
     * 16-bit state words assembled little-endian in handleTwsQueriedStates and compared there
     * against 785 and in handleDualAction against 0x101.
     */
    public int agentFotaState;
    public int partnerFotaState;
    public String agentData;
    public InputStream agentStream;
    public InputStream partnerStream;
    /**
     * State word from the single-device query in handleQueriedStates, passed on to FotaStateTask.
     */
    public int historyState;
    public DeviceCallback pingTask;
    public Timer pingTimer;
    /**
     * Guards pingTimer and pingTask; it is also handed out by getLock, so an outside holder delays
     * ping start and stop by up to 5000 ms each.
     */
    public ReentrantLock pingLock;
    public boolean stateQueryPending;
    /**
     * Guards both retryTimer and respTimeoutTimer, so starting and cancelling them cannot
     * interleave between threads that honour the lock.
     */
    public ReentrantLock respTimerLock;
    public Timer retryTimer;
    public Timer respTimeoutTimer;
    public Timer cancelTimer;
    public boolean doingCommit;
    public boolean longPacketMode;
    /**
     * Guards longPacketTimer in startLongPacketTimer and reset.
     */
    public ReentrantLock longPacketLock;
    public PacketTaskThread longPacketTimer;
    public String pendingDualInfo;
    public boolean dualMode;
    /**
     * Stages are polled from the head in the order offered; renewStageQueue replaces this with a
     * ConcurrentLinkedQueue.
     */
    public Queue stageQueue;
    public stage.FotaStage currentStage;
    public int stageIndex;
    public int txInterval;
    /**
     * Volatile because timer threads, the main looper and the caller all read and write it.
     */
    public volatile boolean stageRunning;
    /**
     * Static, so one value (512 * 1024 = 524288) is shared by every session.
     */
    public static int maxImageSize = 512 * 1024;
    public image.FotaImage agentImageInfo;
    public image.FotaImage partnerImageInfo;
    /**
     * Static and shared by all sessions; queryAfterConnected resets it to AGENT before each query.
     */
    public static role.FotaRole currentRole = role.FotaRole.AGENT;
    public flow.FotaState actingDualAction;
    public int maxLength;
    /**
     * Holds the bufferSize passed to the commit methods and is read back through getBatteryThrd.
     */
    public int batteryThreshold;
    public int errorCount;
    public int retryLimit;
    public int retryDelay;
    public int timeoutInterval;
    /**
     * Incremented once per startTwsCommit or startSingleCommit call.
     */
    public int commitCount;
    public stage.SkipType stageFilter;
    public boolean dualSupported;
    public HostPacketDispatcher deviceListener;
    public HostConnectionListener connectionListener;
    public flow.FlowState partnerAction;
    public byte dualActionCode;
    /**
     * Entries are cast to FotaListener; most loops skip null entries.
     */
    public List<app.lorvevel.control.FotaListener> listeners;
    /**
     * Raw list whose entries are cast to FotaStatusListener when notified.
     */
    public LinkedList callbacks;
    public connection.ConnectParams fotaConfig;

    // starts the response timeout timer for the current stage
    @Override
    public final boolean startRespTimer() {
        // Returns true whenever a current stage exists, even if the lock could not be taken and no
        // timer was armed.
        boolean isSent = false;

        if (currentStage != null) {
            isSent = true;
            // The cast sits outside the try block, so currentStage must be a BaseFotaStage or a
            // ClassCastException reaches the caller.
            int delay = ((stage.BaseFotaStage) currentStage).timeoutMs;

            ReentrantLock lock = respTimerLock;

            try {
                // Tries without waiting first, then waits up to 3000 ms; if both fail, nothing is
                // scheduled and only the finally block runs.
                if (lock.tryLock() ||
                        lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {

                    // stopRetryTimers takes the same lock, which this thread can re-enter, so any
                    // earlier retry or timeout timer is cancelled and at most one timeout stays
                    // pending.
                    stopRetryTimers();

                    logger.d(TAG, "timer = startRespTimer(" + delay + ")");

                    respTimeoutTimer = new Timer();
                    // Fires once after the stage's timeoutMs; code 2 is the same task code the
                    // retry timer uses in actionAfterStageNotCompleted.
                    respTimeoutTimer.schedule(new DeviceCallback(this, 2), delay);
                }
            }

            catch (Exception exception) {
                logger.e(exception);
            }
            finally {
                // Unlocks only when held, because after a failed or interrupted tryLock an unlock
                // would throw IllegalMonitorStateException.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
        return isSent;
    }

    /**
     * Replaces the long-packet thread. reset re-enters the same lock to interrupt a live
     * predecessor before PacketTaskThread(0, this) starts, so at most one started by this method
     * runs at a time.
     */
    @Override
    public final void startLongPacketTimer() {
        ReentrantLock lock = longPacketLock;

        try {
            if (lock.tryLock() ||
                    lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {

                reset();

                longPacketTimer = new PacketTaskThread(0, this);
                longPacketTimer.start();

                logger.d(TAG, "timer = new LongPacketTimer start()");
            }
        }

        catch (Exception exception) {
            logger.e(exception);
        }
        finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Interrupts and drops the long-packet thread only while it is alive; a thread that already
     * finished stays referenced until the next start replaces it.
     */
    @Override
    public final void reset() {
        ReentrantLock lock = longPacketLock;

        try {
            if (lock.tryLock() ||
                    lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {

                if (longPacketTimer != null && longPacketTimer.isAlive()) {
                    longPacketTimer.interrupt();
                    longPacketTimer = null;

                    logger.d(TAG, "mTimerForLongPacket = null");
                }
            }
        }

        catch (Exception exception) {
            logger.e(exception);
        }
        finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Takes the agent and partner query responses, reports both, and picks the next dual action
     * from their state words and the action already in progress.
     */
    @Override
    public final void handleTwsQueriedStates(byte[] leResp, byte[] linkResp) {
        String state = util.ByteUtils.prefixHex("", leResp);
        logger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + state);
        notifyDeviceState(role.FotaRole.AGENT.getId(), state,
                util.ByteUtils.combineBytes(leResp[1], leResp[0]));

        state = util.ByteUtils.prefixHex("", linkResp);
        logger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + state);
        notifyDeviceState(role.FotaRole.PARTNER.getId(), state,
                util.ByteUtils.combineBytes(linkResp[1], linkResp[0]));

        //Agent
        agentFotaState = (leResp[1] & 0xff) << 8 | leResp[0] & 0xff;
        //Partner
        partnerFotaState = linkResp[0] & 0xff | (linkResp[1] & 0xff) << 8;
        logger.d(TAG, "function = handleTwsQueriedStates()");
        logger.d(TAG, "state = mAgentFotaState: " + agentFotaState);
        logger.d(TAG, "state = mPartnerFotaState: " + partnerFotaState);

        // Both flags are cleared before the decision; only the RoleSwitch branch sets stageRunning
        // back to true.
        stageRunning = false;
        stateQueryPending = false;

        // Both 785 with StartFota acting leads to TwsCommit. Only the agent at 785 with StartFota
        // acting leads to RoleSwitch. Every other case, including an agent not at 785, asks for
        // StartFota. Example: agent 785, partner 257, acting StartFota gives RoleSwitch.
        if (agentFotaState == 785) {
            if (partnerFotaState == 785) {
                if (actingDualAction == flow.FotaState.StartFota) {
                    handleDualAction(flow.FotaState.TwsCommit);
                } else {
                    handleDualAction(flow.FotaState.StartFota); // use StartFota action
                }
            } else {
                if (actingDualAction == flow.FotaState.StartFota) {
                    stageRunning = true;
                    handleDualAction(flow.FotaState.RoleSwitch);
                } else {
                    handleDualAction(flow.FotaState.StartFota);
                }
            }
        } else {
            handleDualAction(flow.FotaState.StartFota);
        }
    }

    /**
     * Every callbacks entry is cast to FotaStatusListener, so an entry of another type raises
     * ClassCastException.
     */
    public final void notifyDeviceState(byte deviceType, String stateBytes, int stateCode) {
        for (Object callback : callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) callback;
        }
    }

    /**
     * Filters, completes or schedules a dual action, depending on actingDualAction and
     * doingCommit.
     */
    public final void handleDualAction(flow.FotaState actionEnum) {
        logger.d(TAG, "function = notifyDualAction()");
        logger.d(TAG, "state = actionEnum: " + actionEnum);
        logger.d(TAG, "state = mActingDualAction: " + actingDualAction);
        logger.d(TAG, "state = mIsDoingCommit: " + doingCommit);

        // A StartFota request while StartFota is already acting is dropped, so the same action is
        // not posted twice.
        if(flow.FotaState.StartFota == actingDualAction
                &&  flow.FotaState.StartFota == actionEnum) {
            return;
        } else if (doingCommit && flow.FotaState.TwsCommit == actingDualAction) {
            stageRunning = false;
            doingCommit = false;
            pendingDualInfo = null;
            actingDualAction = flow.FotaState.UNKNOWN;
            logger.d(TAG, "state = mActingDualAction: " + actingDualAction);

            // Success needs both state words equal to 0x101 (257). Any other pair, for example
            // agent 257 and partner 785, reports COMMIT_FAIL.
            if (agentFotaState != 0x101 || partnerFotaState != 0x101) {
                notifyError(FotaResultCode.COMMIT_FAIL);
            }
            else {
                List listeners = this.listeners;
                Iterator iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    if (element != null) {
                        app.lorvevel.control.FotaListener listener = (app.lorvevel.control.FotaListener)element;
                        listener.onCommitSuccess();
                    }
                }
            }
        }
        else {
            // The action is recorded before the permission check, so even a disallowed StartFota
            // makes a later StartFota request be filtered out.
            actingDualAction = actionEnum;
            if (!flashOperationAllowed) {
                logger.d(TAG, "error = mIsFlashOperationAllowed: " + flashOperationAllowed);

                return;
            }

            // The action runs on the main looper 1000 ms later. deviceManager.context must be a
            // Context.
            Handler mHandler = new Handler(deviceManager.context.getMainLooper());
            // A2dpStateRunnable receives the session and the action to carry out after the 1000 ms
            // delay.
            mHandler.postDelayed(new A2dpStateRunnable(0, this, actionEnum), 1000L);
        }
    }

    /**
     * Logs the code and calls onError on every non-null listener.
     */
    public final void notifyError(FotaResultCode error) {
        logger.d(TAG, "function = notifyError: error: " + error.toString());
        for (Object o : listeners) {
            app.lorvevel.control.FotaListener listener = (app.lorvevel.control.FotaListener) o;
            if (listener != null) listener.onError(error);
        }
    }

    public final void notifyAppListnerStatus(String status) {
        logger.d(TAG, "function = notifyAppListnerStatus(" + status + ")");
        for (Object o : callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) o;
        }
    }

    /**
     * Handles the device's cancel notification.
     *
     * @return true if the notification was a device cancel
     */
    public static boolean handleDeviceCancel(LorvevelDeviceSession session, int fotaId, byte[] raceData, int raceType) {
        // Only race type 90 with id 7171 is handled; raceData needs at least 9 bytes, because
        // bytes 6 to 8 are read.
        if ((raceType == 90) && (fotaId == 7171)) {
            //notify -> sender, recipient, result
            byte sender = raceData[6];
            byte recipient = raceData[7];
            byte result = raceData[8];

            String variable = String.format("sender:%02X; recipient:%02X; reason:%02X", sender, recipient, result);

            String msg = "notify = Device Cancel FOTA, race_id = 0x" + util.ByteUtils.toHexShort((short) fotaId) +
                    ", race_type = 0x" + util.ByteUtils.toHexByte((byte) raceType) + ", variable = " + variable;
            session.logger.d(TAG, msg);
            session.logError(variable);

            // Acknowledges first with a single zero byte under type 91. It then stops the current
            // stage and empties the queue so no later stage starts, and finally echoes sender,
            // recipient and reason under type 93.
            config.FotaConfig fotaConfig = new config.FotaConfig(new byte[] {0}, (byte) 91, 7171);
            session.device.send(fotaConfig.toBytes());

            if (null != session.currentStage) {
                ((stage.BaseFotaStage) session.currentStage).stop();
            }

            session.stageQueue.clear();

            config.FotaConfig fotaConfig1 = new config.FotaConfig(new byte[] {sender, recipient, result}, (byte) 93, 7171);
            session.device.send(fotaConfig1.toBytes());

            // Reason bytes 0 to 4 map to specific cancel codes; any other value, including
            // negative signed bytes, maps to the unknown-reason code. Example: 0x03 gives
            // Device_Cancelled_PartnerLoss.
            switch (result) {
                case 0:
                    session.setFailure(FotaResultCode.DEVICE_CANCELLED);
                    break;
                case 1:
                    session.setFailure(FotaResultCode.Device_Cancelled_FOTA_FAIL);
                    break;
                case 2:
                    session.setFailure(FotaResultCode.Device_Cancelled_FOTA_TIMEOUT);
                    break;
                case 3:
                    session.setFailure(FotaResultCode.Device_Cancelled_PartnerLoss);
                    break;
                case 4:
                    session.setFailure(FotaResultCode.Device_Cancelled_FOTA_NOT_ALLOWED);
                    break;
                default:
                    session.setFailure(FotaResultCode.FotaCanceled_ByDevice_UnKnownReason);
                    break;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the RHO done notification.
     *
     * @return true if the role handover succeeded
     */
    public static boolean handleRhoDoneNotify(LorvevelDeviceSession session, int raceId, byte[] data, int raceType) {
        boolean bl = false;
        // Race type 90 with id 2304. The module number comes from bytes 6 and 7, and byte 9 is
        // read for the log, so a matching packet needs at least 10 bytes.
        if ((raceType == 90) && (raceId == 2304)) {
            short module = util.ByteUtils.toShort(data[7], data[6]);
            if (module != 20) {
                session.logger.d(TAG, "state = module is not 20");
            } else {
                byte result = data[8];

                String msg = "notify = RhoDone, race_id = 0x" + util.ByteUtils.toHexShort((short) raceId)
                        + ", race_type = 0x" + util.ByteUtils.toHexByte((byte) raceType)
                        + ", variable = result: " + util.ByteUtils.toHexByte(result)
                        + "; agentChannel: " + util.ByteUtils.toHexByte(data[9]);

                session.logger.d(TAG, msg);
                // Only result 0 notifies role-switch completion and returns true; a non-zero
                // result, another module, or another id returns false.
                if (result == 0) {
                    session.notifyCompleted();
                    bl = true;
                }
            }
        }
        return bl;
    }

    /**
     * Notifies the listeners that the role handover is done.
     */
    public final void notifyCompleted() {
        // Calls onRoleSwitchDone on each non-null listener; it is reached from a successful
        // handover notification and from notifyAgentIsRight.
        List listeners = this.listeners;
        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            if (element != null) {
                app.lorvevel.control.FotaListener listener = (app.lorvevel.control.FotaListener)element;
                listener.onRoleSwitchDone();
            }
        }
    }

    /**
     * Reports INTERRUPTED through onError to each non-null listener.
     */
    public final void notifyAppListenerInterrupted() {
        logger.d(TAG, "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Object listener = iterator.next();
            if (listener != null) {
                app.lorvevel.control.FotaListener l = (app.lorvevel.control.FotaListener) listener;
                l.onError(FotaResultCode.INTERRUPTED);
            }
        }
    }

    /**
     * Maps a stage's position into an overall 0 to 100 percentage, split between the first and
     * second part totals kept statically on BaseFotaStage.
     */
    public final void notifyProgress(role.FotaRole mode, stage.FotaStage overallProgress, int index, int currentProgress) {
        // The first part's share of both parts, truncated to a whole percent, and 0 unless the
        // first part exceeds 20. Example: first 60, second 40 gives 60 / 100 * 100 = 60.
        int agentSize = stage.BaseFotaStage.firstPartTotal;
        int agentPercentageFloor;
        if (agentSize > 20) {
            float agentTotal = agentSize;
            agentPercentageFloor = (int) (agentTotal / (stage.BaseFotaStage.secondPartTotal + agentTotal) * 100.0F);
        } else {
            agentPercentageFloor = 0;
        }

        boolean isProgressStage = overallProgress instanceof fota.ProgressStage;
        // first is the start percentage and second the span. Compare and progress stages fill 0 to
        // floor, erase stages fill floor to 99, and RelayCommand fills 99 to 100. The value -1
        // marks stages that are not reported.
        IntPair weights;

        if (isProgressStage && stage.BaseFotaStage.firstPartTotal > 20) {
            weights = new IntPair(0, agentPercentageFloor);
        }
        else if (overallProgress instanceof fota.EraseProgressStage) {
            weights = new IntPair(agentPercentageFloor, 99 - agentPercentageFloor);
        }
        else if (overallProgress instanceof fota.stage.RelayCommand) {
            weights = new IntPair(99, 1);
        }
        else if (overallProgress instanceof fota.stage.CompareStage && stage.BaseFotaStage.firstPartTotal > 20) {
            weights = new IntPair(0, agentPercentageFloor);
        }
        else if (overallProgress instanceof fota.stage.EraseStage) {
            weights = new IntPair(agentPercentageFloor, 99 - agentPercentageFloor);
        }
        else {
            weights = new IntPair(-1, 0);
        }

        int start = weights.first;
        if (start < 0) {
            return;
        }
        int span = weights.second;

        int stageSize;
        float base;
        float done;
        float total;

        // The done amount adds index to the difference between the stage total and
        // currentProgress, so currentProgress counts what remains. Example: total 60,
        // currentProgress 45, index 0 gives 15 done.
        if (isProgressStage) {
            stageSize = stage.BaseFotaStage.firstPartTotal;
            base = start;
            done = index + (stageSize - currentProgress);
            total = stageSize;
        }
        else if (overallProgress instanceof fota.EraseProgressStage) {
            stageSize = stage.BaseFotaStage.secondPartTotal;
            base = start;
            done = index + (stageSize - currentProgress);
            total = stageSize;
        }
        else if (overallProgress instanceof fota.stage.CompareStage) {
            stageSize = stage.BaseFotaStage.firstPartTotal;
            base = start;
            done = index + (stageSize - currentProgress);
            total = stageSize;
        }
        else if (!(overallProgress instanceof fota.stage.EraseStage)) {
            // For the remaining reported stages, index and currentProgress are used directly as
            // the done and total amounts.
            base = start;
            done = index;
            total = currentProgress;
        }
        else {
            stageSize = stage.BaseFotaStage.secondPartTotal;
            base = start;
            done = index + (stageSize - currentProgress);
            total = stageSize;
        }

        // Example: floor 60, an EraseStage with a second part of 40, index 0, currentProgress 30
        // gives 10 / 40 * 39 + 60 = 69.75, truncated to 69. A total of 0 gives NaN or infinity,
        // which the int cast turns into 0 or Integer.MAX_VALUE.
        int cumulativeProgress = (int) (done / total * span + base);

        logger.d(TAG, "state = over-all progress: " + cumulativeProgress + "; " + overallProgress.getClass().getSimpleName());

        // Progress is forwarded only while StartFota or TwsCommit is acting, or the partner action
        // is StartFota.
        if (this.actingDualAction == flow.FotaState.StartFota
                || this.actingDualAction == flow.FotaState.TwsCommit
                || this.partnerAction == flow.FlowState.StartFota) {
            for (Object o : this.listeners) {
                app.lorvevel.control.FotaListener listener = (app.lorvevel.control.FotaListener) o;
                if (listener != null) listener.onProgress(cumulativeProgress, mode);
            }
        }
    }

    /**
     * Requires a non-empty queue: poll returns null on an empty queue, and starting that stage
     * throws NullPointerException.
     */
    public final void startPollStageQueue() {
        logger.d(TAG, "function = startPollStagetQueue()");

        stageRunning = true;
        stageQueue.size();

        currentStage = (stage.FotaStage) stageQueue.poll();
        ((stage.BaseFotaStage) currentStage).start();
    }

    /**
     * Commits both devices. AgentCommand stages for bytes 0 and 1 come first, then SimpleStage 6;
     * only the head starts here and the other two stay queued.
     */
    public final void startTwsCommit(int bufferSize) {
        logger.d(TAG, "function = startTwsCommit(" + bufferSize + ")");

        queryInProgress = false;
        // With doingCommit set, cancelFota ignores requests, and handleDualAction treats the next
        // action under TwsCommit as the end of the commit.
        doingCommit = true;

        batteryThreshold = bufferSize;
        this.renewStageQueue();

        stageQueue.offer(new fota.AgentCommand(this, (byte) 0, 1));

        stageQueue.offer(new fota.AgentCommand(this, (byte) 1, 1));

        stageQueue.offer(new fota.base.SimpleStage(this, 6));

        stageQueue.size();
        currentStage = (stage.FotaStage) stageQueue.poll();
        ((stage.BaseFotaStage) currentStage).start();

        commitCount++;
    }

    /**
     * Single-device commit: AgentCommand for byte 0, then SimpleStage 4. The first starts
     * immediately.
     */
    public final void startSingleCommit(int bufferSize) {
        logger.d(TAG, "function = " + "startSingleCommit(" + bufferSize + ")");

        queryInProgress = false;
        doingCommit = true;

        batteryThreshold = bufferSize;
        this.renewStageQueue();

        stageQueue.offer(new fota.AgentCommand(this, (byte) 0, 1));

        stageQueue.offer(new fota.base.SimpleStage(this, 4));

        stageQueue.size();

        currentStage = (stage.FotaStage) stageQueue.poll();
        ((stage.BaseFotaStage) currentStage).start();

        commitCount++;
    }

    /**
     * The old queue is cleared before it is replaced, so any code still holding the old reference
     * sees it empty.
     */
    public final void renewStageQueue() {
        logger.d(TAG, "function = renewStageQueue()");
        if (stageQueue != null) {
            stageQueue.clear();
        }
        stageQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Queues one CancelCommand, built with the dualMode that cancelFota stored, and starts it at
     * once.
     */
    public final void startSendCancelCommand() {
        logger.d(TAG, "function = startSendCancelCmd()");

        queryInProgress = false;

        renewStageQueue();

        stageQueue.offer(new stage.CancelCommand(this, dualMode));

        startPollStageQueue();
    }

    /**
     * Ignored while a commit runs. Otherwise it stops the long-packet thread, the retry and
     * timeout timers, any pending cancel timer, the current stage and the queue, then schedules
     * DeviceCallback code 0 after 2000 ms. A repeated call within that window replaces the pending
     * timer, so only one fires.
     */
    public final void cancelFota(boolean dualMode) {
        logger.d(TAG, "function = cancelFota(" + dualMode + ")");

        if (doingCommit) {
            logger.d(TAG, "variable = mIsDoingCommit: " + doingCommit);
        } else {
            logger.d("", "fota_step = cancel FOTA");

            if (waitingForPartner) {
                cancelPending = true;
            }

            reset();

            stopRetryTimers();

            if (this.cancelTimer != null) {
                cancelTimer.cancel();
                cancelTimer = null;
                logger.d(TAG, "state = cancel mTimerSendCancelCmd");
            }

            if (this.currentStage != null) {
                logger.d(TAG, "state = stopping: " + currentStage.getClass().getSimpleName());
                ((stage.BaseFotaStage) currentStage).stop();
            }

            if (stageQueue != null) {
                stageQueue.clear();
            }

            this.dualMode = dualMode;

            logger.d(TAG, "state = mTimerSendCancelCmd delay 2000ms");

            int delay = 2000;
            cancelTimer = new Timer();
            cancelTimer.schedule(new DeviceCallback(this, 0), delay);
        }
    }

    /**
     * Cancels and clears whichever of the retry and response-timeout timers exist, under
     * respTimerLock; if the lock cannot be had within 3000 ms, both are left running.
     */
    public final void stopRetryTimers() {
        ReentrantLock lock = respTimerLock;

        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {

                if (this.retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRetryTask");
                }

                if (respTimeoutTimer != null) {
                    respTimeoutTimer.cancel();
                    respTimeoutTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRspTimeout");
                }
            }
        }

        catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Returns early while stages remain queued, so a reconnect does not discard stages still
     * waiting to run.
     */
    public final void queryAfterConnected() {
        logger.d(TAG, "function = queryAfterConnected()");

        if (stageQueue != null && !stageQueue.isEmpty()) {
            logger.d(TAG, "state = mStagesQueue is not empty");
            return;
        }

        currentRole = role.FotaRole.AGENT;

        if (dualMode) {
            queryInProgress = false;
            logger.d(TAG, "function = queryDualFotaInfo");

            renewStageQueue();

            // The static flag is cleared for all sessions before the query stages are built.
            config.FotaConfig.useFlags = false;

            // Dual query order: SimpleStage 8, AgentCommand (0,1), (1,1), (0,0), (1,0), then
            // SimpleStage 9.
            stageQueue.offer(new fota.base.SimpleStage(this, 8));
            stageQueue.offer(new fota.AgentCommand(this, (byte) 0, 1));
            stageQueue.offer(new fota.AgentCommand(this, (byte) 1, 1));
            stageQueue.offer(new fota.AgentCommand(this, (byte) 0, 0));
            stageQueue.offer(new fota.AgentCommand(this, (byte) 1, 0));
            stageQueue.offer(new fota.base.SimpleStage(this, 9));

            startPollStageQueue();
        } else {
            queryInProgress = false;
            logger.d(TAG, "function = querySingleFotaInfo");

            renewStageQueue();

            config.FotaConfig.useFlags = false;

            // Single query order: AgentCommand (0,1), (0,0), then SimpleStage 2.
            stageQueue.offer(new fota.AgentCommand(this, (byte) 0, 1));
            stageQueue.offer(new fota.AgentCommand(this, (byte) 0, 0));
            stageQueue.offer(new fota.base.SimpleStage(this, 2));

            startPollStageQueue();
        }

        if (!waitingForPartner) {
            for (Object o : listeners) {
                app.lorvevel.control.FotaListener listener = (app.lorvevel.control.FotaListener) o;
            }
        }
    }

    @Override
    public final boolean isAvailable() {
        // Reports the long-packet mode flag set through setLinkReady.
        return longPacketMode;
    }

    @Override
    public final void notifyTransmitInterval(byte mode, short length) {
        logger.d(TAG, String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", mode, length));

        if (longPacketMode) {
            // Only in long-packet mode is the length stored, and it goes into a static field
            // shared by all stages.
            stage.BaseFotaStage.transmitInterval = length;
        }

        List listeners = this.callbacks;
        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener)element;
        }
    }

    /**
     * stopPingTimer re-enters the same lock, so the previous ping timer and the current stage stop
     * before a new timer starts. The first ping, DeviceCallback code 1, fires after 9000 ms and
     * then every 9000 ms at fixed rate.
     */
    public final void startPingTimer() {
        logger.d(TAG, "function = startPingTimerTask()");

        try {
            if (pingLock.tryLock() || pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                stopPingTimer();
                stageRunning = true;

                // The shared no-response counter restarts at zero for each new ping cycle.
                fota.PingCommand.noRespCount.set(0);

                pingTask = new DeviceCallback(this, 1);
                pingTimer = new Timer();
                pingTimer.scheduleAtFixedRate(pingTask, 9000L, 9000L);
            }
        }

        catch (Exception ex) {
            logger.e(ex);
        } finally {
            if (pingLock.isHeldByCurrentThread()) {
                pingLock.unlock();
            }
        }
    }

    public final void stopPingTimer() {
        ReentrantLock lock = pingLock;
        logger.d(TAG, "function = stopPingTimerTask()");

        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // Stopping pings also stops the current stage, which startPingTimer relies on
                // before rescheduling.
                if (currentStage != null) {
                    ((stage.BaseFotaStage) currentStage).stop();
                }

                if (pingTimer != null) {
                    pingTimer.cancel();
                    pingTimer = null;
                    // Queued commands tagged "LorvevelFOTA" are cleared only when a ping timer
                    // existed.
                    device.unlockScheduler("LorvevelFOTA");
                }

                if (pingTask != null) {
                    pingTask.cancel();
                    pingTask = null;
                }
            }
        }

        catch (Exception ex) {
            logger.e(ex);
        }
        finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final void handleQueriedStates(byte[] data) {
        String state = util.ByteUtils.formatBytes(data);
        logger.d("", "fota_step = agent state: " + state);

        notifyDeviceState(role.FotaRole.AGENT.getId(), state, util.ByteUtils.combineBytes(data[1], data[0]));

        // Uses the same little-endian rule as handleTwsQueriedStates, so data needs at least two bytes. The
        // follow-up task runs on the main looper after 1000 ms.
        historyState = (data[1] & 0xff) << 8 | data[0] & 0xff;
        logger.d(TAG, "function = handleQueriedStates()");
        logger.d(TAG, "state = historyState: " + historyState);
        // Both flags are cleared before the follow-up task is posted.
        stageRunning = false;
        stateQueryPending = false;

        int bootstatus = historyState;
        Handler handler = new Handler(deviceManager.context.getMainLooper());
        handler.postDelayed(new FotaStateTask(this, bootstatus, 0), 1000L);
    }

    @Override
    public final void notifyBatteryStatus(byte status, int progress) {
        logger.d(TAG, "function = notifyBatteryStatus(" + util.ByteUtils.toHexByte(status) + "; " + progress +")");

        for (Object o : callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) o;
        }
    }

    @Override
    public final void writeBytes(byte[] data) {
        // The hex text is kept in agentData and sent to each non-null callback under the agent id.
        this.agentData = util.ByteUtils.toHexString(data);
        for (Object callback : callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) callback;
            if (listener != null)
                listener.onDataReady(role.FotaRole.AGENT.getId(), this.agentData);
        }
    }

    @Override
    public final void onDataReceived(byte[] data) {
        // Partner data is sent under the partner id, but unlike agent data it is not stored.
        String str = util.ByteUtils.toHexString(data);
        for (Object callback : callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) callback;
            if (listener != null)
                listener.onDataReady(role.FotaRole.PARTNER.getId(), str);
        }
    }

    public final void sendAbortCommand(byte reason) {
        // Payload is {0x07, 0x03 for dual or 0x01 for single, reason}. Example: dual with reason 2
        // sends {0x07, 0x03, 0x02}.
        byte byte1 = this.dualMode ? (byte) 0x03 : (byte) 0x01;

        byte[] sendP1 = new byte[3];
        sendP1[0] = (byte) 0x07;
        sendP1[1] = byte1;
        sendP1[2] = reason;

        // Both flags are cleared before sending, so a later cancelFota is no longer ignored.
        waitingForPartner = false;
        doingCommit = false;

        // Sent as type 0x5A (90) with id 7171, the same type and id that handleDeviceCancel
        // matches on incoming packets.
        config.FotaConfig fotaConfig = new config.FotaConfig(
                sendP1, (byte) 0x5A, 7171);

        device.send(fotaConfig.toBytes());
    }

    /**
     * The current stage decides which stages to skip. A null list returns the existing queue
     * object unchanged; otherwise the queue is drained into a new one without the listed stages,
     * leaving stageQueue empty, so the caller must store the result.
     */
    public final Queue regenerateStageQueue(stage.SkipType fotaEnum) {
        String msgLog = "function = reGenStageQueue(" + fotaEnum + ")";
        logger.d(TAG, msgLog);

        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
        LinkedList skipStageList = ((stage.BaseFotaStage) currentStage).getStagesToSkip(fotaEnum);

        if (skipStageList == null) {
            return stageQueue;
        }

        while (stageQueue.size() > 0) {
            stage.FotaStage task = (stage.FotaStage) stageQueue.poll();

            // contains uses equals, so a stage is skipped when it equals a listed entry.
            if (!skipStageList.contains(task)) {
                queue.add(task);
            }
        }
        return queue;
    }

    // run command in a background thread
    public static void runInBackground(final LorvevelDeviceSession service) {
        new Thread(new DelayedStateAction(1, service)).start();
    }

    @Override
    public final boolean isDoingRoleSwitch() {
        return dualSupported;
    }

    @Override
    public final void setCommitting(boolean bl) {
        this.flashOperationAllowed = bl;
    }

    public static void notifyAppListenerCompleted(LorvevelDeviceSession session, String serialNo) {
        session.logger.d(TAG, "function = notifyAppListenerCompleted(" + serialNo  + ")");
        for (Object o : session.callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) o;
        }
    }

    @Override
    public final void setState(role.FotaRole role) {
        currentRole = role;
    }

    @Override
    public final void notifyAgentIsRight(final boolean isDone) {
        agentRight = isDone;
        // Completion is reported only while waiting for the partner and when the partner flag
        // differs from the new agent value. Example: partnerRight false and isDone true ends the
        // wait and calls notifyCompleted.
        if (waitingForPartner && (partnerRight != isDone)) {
            waitingForPartner = false;
            notifyCompleted();
        }

        logger.d(TAG, "function = notifyAgentIsRight(" + isDone + ")");
        for (Object o : callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) o;
            if (listener != null) listener.onAgentIsRight(isDone);
        }
    }

    @Override
    public final int getBatteryThrd() {
        logger.d(TAG, "function = getBatteryThrd()");
        logger.d(TAG, "variable = mBatteryThrd: " + batteryThreshold);
        return batteryThreshold;
    }

    /**
     * Chooses between a retry timer, the next long-packet command, and the next regular command
     * after a stage reports it has not finished.
     */
    public static void actionAfterStageNotCompleted(LorvevelDeviceSession session, int index) {
        session.logger.d(TAG, "function = actionAfterStageNotCompleted(" + index + ")");
        // An empty command queue in the stage schedules DeviceCallback code 2 after retryDelay
        // milliseconds.
        if (((stage.BaseFotaStage) session.currentStage).queue.isEmpty()) {
            session.logger.d(TAG, "state = mCurrentStage isCmdQueueEmpty");
            session.retryTimer = new Timer();
            session.retryTimer.schedule(new DeviceCallback(session, 2), session.retryDelay);
        } else if (session.longPacketMode) {
            session.logger.d(TAG, "state = LongPacketMode");
            // In long-packet mode, the next command goes out only once no responses are
            // outstanding, after the long-packet thread has been stopped.
            if (((stage.BaseFotaStage) session.currentStage).waitingRespCount == 0) {
                session.reset();
                session.logger.d(TAG, "state = send next LongPacket cmd");
                ((stage.BaseFotaStage) session.currentStage).sendNext();
            } else {
                session.logger.d(TAG, "state = WaitingRespCount= "
                        + ((stage.BaseFotaStage) session.currentStage).waitingRespCount);
            }
        } else if (index == ((stage.BaseFotaStage) session.currentStage).raceType) {
            session.logger.d(TAG, "state = send next cmd");
            ((stage.BaseFotaStage) session.currentStage).sendNext();
        }
    }

    /**
     * Does nothing when the device is not ready or no stage is current; exceptions from the chosen
     * branch are logged.
     */
    public static void retryAction(LorvevelDeviceSession session) {
        session.logger.d(TAG, "function = retryAction()");
        if (!session.device.isReady()) {
            session.logger.d(TAG, "state = device is disconnected");
        } else {
            stage.FotaStage current = session.currentStage;
            if (current == null) {
                session.logger.d(TAG, "state = mCurrentStage is null");
            } else {
                try {
                    // A cancel command that reaches retry ends the session as a user cancel
                    // instead of being resent.
                    if (current instanceof stage.CancelCommand) {
                        session.logError("FOTA Cancelled by User");
                        session.setFailure(FotaResultCode.USER_CANCELED);
                        session.device.unlockScheduler("LorvevelFOTA");
                        session.stageRunning = false;
                    } else if (((stage.BaseFotaStage) current).isRetryExhausted()) {
                        session.logError(session.currentStage.getClass().getSimpleName().concat(" retry failed"));
                        session.setFailure(FotaResultCode.CMD_RETRY_FAIL);
                        session.sendAbortCommand((byte) 2);
                        session.device.unlockScheduler("LorvevelFOTA");
                        session.stageRunning = false;
                    } else {
                        session.device.unlockScheduler("LorvevelFOTA");
                        ((stage.BaseFotaStage) session.currentStage).retry();
                    }
                } catch (Exception exception) {
                    session.logger.e(exception);
                }
            }
        }
    }

    public final void setTargetAddress(String address) {
        deviceAddress = address;
        // device is assigned even when the lookup returns null; listeners are registered only for
        // a non-null link.
        app.gartevik.DeviceLink deviceLink = deviceManager.getDeviceLink(address);
        device = deviceLink;
        if (deviceLink != null) {
            deviceLink.registerConnectionListener(TAG, connectionListener);
            device.addDataListener(TAG, deviceListener);
        }
    }

    @Override
    public final void setFailure(FotaResultCode resultCode) {
        logger.d(TAG, "function = notifyErrorCode");
        // Logs, then delegates to notifyError, which informs every non-null listener.
        notifyError(resultCode);
    }

    @Override
    public final void logError(String error) {
        logger.d("", "fota_step = Error, error = " + error);
        // Each callbacks entry is cast to FotaStatusListener while the error is logged.
        for (Object o : callbacks) {
            app.lorvevel.control.FotaStatusListener listener = (app.lorvevel.control.FotaStatusListener) o;
        }
    }

    @Override
    public final int getCounter() {
        // Returns the value stored by setDelay.
        return timeoutInterval;
    }

    @Override
    public final void setDelay(int timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }

    @Override
    public final void setLinkReady(boolean longPacketMode) {
        this.longPacketMode = longPacketMode;
    }

    @Override
    public final void setPhase(int txInterval) {
        this.txInterval = txInterval;
    }

    @Override
    public final int getCommitCount() {
        return txInterval;
    }

    @Override
    public final InputStream openInputStream() {
        return partnerStream;
    }

    @Override
    public final InputStream getResponseStream() {
        return agentStream;
    }

    @Override
    public final void setCurrentPacket(stage.SkipType stageFilter) {
        this.stageFilter = stageFilter;
    }

    @Override
    public final stage.SkipType getCurrentPacket() {
        return stageFilter;
    }

    @Override
    public final boolean isConnected() {
        return agentRight;
    }

    @Override
    public final void sendOpcode(byte dualActionCode) {
        this.dualActionCode = dualActionCode;
    }

    @Override
    public final byte readByte() {
        return dualActionCode;
    }

    @Override
    public final int getMaxLength() {
        return maxLength;
    }

    @Override
    public final void setTimeout(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public final int getRetryLimit() {
        return retryLimit;
    }

    @Override
    public final image.FotaImage getLeaConnection() {
        return agentImageInfo;
    }

    @Override
    public final image.FotaImage getLinkDevice() {
        return partnerImageInfo;
    }

    @Override
    public final void setProgress(int maxDataLength) {
        this.maxDataLength = maxDataLength;
    }

    @Override
    public final int getPacketSize() {
        return maxDataLength;
    }

    @Override
    public final ReentrantLock getLock() {
        // Returns the lock that guards the ping timer, not the response-timer or long-packet lock.
        return pingLock;
    }

    @Override
    public final app.gartevik.DeviceLink getHostStatus() {
        return device;
    }

    public final int getStageIndex() {
        return stageIndex;
    }

    public final void setStageIndex(int stageIndex) {
        this.stageIndex = stageIndex;
    }
}
