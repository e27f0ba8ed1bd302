package app.fota.race;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import app.device.ConnectionFactory;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.fota.IntPair;
import app.fota.PacketTaskThread;
import app.fota.race.stage.FwVersionCommand;
import app.fota.race.stage.RaceCommandStage;
import app.fota.race.stage.RaceFlashStage;
import app.fota.race.stage.RaceRequestStage;
import app.fota.race.stage.RaceSkipType;
import app.fota.race.stage.RaceStage;
import app.gartevik.DeviceLink;
import app.gartevik.HostStateListener;
import app.gartevik.ScheduleTimeoutTask;
import app.peq.model.BytePair;
import app.protocol.Command;
import base.FotaCommand;
import connection.ConnectParams;
import constants.CommandAction;
import constants.ErrorCode;
import flow.FlowState;
import flow.FotaState;
import lorvevel.fota.FotaListenerRegistry;
import lorvevel.fota.LorvevelFotaListener;
import role.FotaRole;
import state.SingleFotaParams;
import usertrigger.PermissionCompat;

/**
 * FOTA manager of the 155x chips, on the stage pattern of the 1568 managers: a queue of
 * RaceCommandStages run one at a time, the packet router (HostPacketDispatcher kind 8) moving
 * on as each completes. The update queries the FOTA state of the agent (and the partner for a
 * dual update); below the transferred state (0x0211 single, 0x0311 dual) each earbud's image is
 * checked for battery, compared sector by sector, programmed, verified, checked by the device and
 * marked transferred.
 * Once transferred the commit follows at once, or on applyNewFirmware for a background update;
 * after the reboot the state 0x0101 means success. Manager events go to callbacks, progress and
 * status to the controls' statusListenerRegistry.
 */
public final class RaceFotaManager {
    public LorvevelLogger logger;
    public FotaListenerRegistry<LorvevelFotaListener> callbacks;
    public FotaListenerRegistry<LorvevelFotaListener> statusListenerRegistry;
    public Context context;
    public String targetAddress;
    public ConnectionFactory connectionFactory;
    public DeviceLink hostLink;
    public HostConnectionListener hostStateListener;

    /**
     * retryLimit: commands in flight per stage; threshold: default battery threshold.
     */
    public SingleFotaParams commandParams;
    /**
     * first: the battery level each earbud needs.
     */
    public IntPair retryDelay;
    public boolean enabled;
    public int maxRetry;
    public int retryCount;
    public int packetIndex;
    public int lastIndex;
    public int responseTimeout;
    public int commandInterval;
    public boolean paused;
    public int stepSize;
    public int stage;
    public boolean aborted;
    public boolean completed;
    public boolean committed;
    public boolean applied;
    public boolean waitingResponse;
    public ReentrantLock queueLock;
    public ReentrantLock fotaLock;
    public ReentrantLock timerLock;
    public FotaState fotaState;
    public FlowState fotaPhase;

    /**
     * Start address of each earbud's FOTA partition, 65535 until queried.
     */
    public int agentPartition;
    public int partnerPartition;
    public int sparePartition;
    public boolean partitionQueried;
    public BytePair partnerDst;

    public String rightBinFilePath;
    public String leftBinFilePath;
    public boolean dual;
    public boolean background;
    public final byte[][] images = new byte[2][];
    public final boolean[][] dirty = new boolean[2][];
    public int agentState = 0xFFFF;
    public int partnerState = 0xFFFF;

    public FotaRole role;
    public boolean flowActive;
    public ConcurrentLinkedQueue<RaceStage> stageQueue = new ConcurrentLinkedQueue<>();
    public RaceStage currentStage;

    public boolean rhoDone;
    public boolean waitingForPartner;
    public boolean cancelPending;
    public boolean queryInProgress;
    public boolean pendingReset;
    public boolean stopPending;

    public Timer rspTimer;
    public ScheduleTimeoutTask rspTimerTask;
    public PacketTaskThread longPacketTimer;
    public int maxWaitMs = 3000;
    public int stepThresholdMs = 100;
    public int stageLimit = 4;
    private Runnable pollTask;
    private Handler pollHandler;

    public final void addListener(String tag, LorvevelFotaListener listener) {
        synchronized (callbacks) {
            callbacks.logger.d("LorvevelFotaExListenerMgr", "addListener: tag = " + tag);
            callbacks.listeners.put(tag, listener);
        }
    }

    /**
     * Starts an update: the images are read at once (right bin for the agent of a dual update,
     * left for its partner; a single update takes the left, else the right), then the link is
     * opened if it is not up and the state query begins.
     */
    public final void startDataTransfer(ConnectParams params, int batteryThrd, boolean isBackground, boolean dual) throws IOException {
        logger.d("LorvevelRaceFotaMgr", "startDataTransfer: batteryThrd= " + batteryThrd + ", background= " + isBackground + ", dual= " + dual);
        this.retryDelay.first = batteryThrd;
        this.background = isBackground;
        this.dual = dual;
        this.stageLimit = commandParams.retryLimit;
        resetState();
        String agentPath = dual ? rightBinFilePath : (leftBinFilePath != null ? leftBinFilePath : rightBinFilePath);
        readImage(0, agentPath);
        if (dual) {
            readImage(1, leftBinFilePath);
        }
        flowActive = true;
        completed = false;
        committed = false;
        applied = false;
        aborted = false;
        fotaState = dual ? FotaState.StartFota : FotaState.UNKNOWN;
        fotaPhase = dual ? FlowState.UNKNOWN : FlowState.StartFota;
        if (connectionFactory.isConnected(targetAddress)) {
            resumeFota();
        } else {
            HashMap<String, HostStateListener> listeners = new HashMap<>();
            listeners.put("LorvevelRaceFotaMgr", hostStateListener);
            hostLink = connectionFactory.createLink(params, listeners);
            hostLink.addDataListener("LorvevelRaceFotaMgr", new HostPacketDispatcher(8, this));
        }
    }

    private void readImage(int role, String path) throws IOException {
        if (path == null) {
            throw new IOException("no bin file for role " + role);
        }
        images[role] = Files.readAllBytes(new File(path).toPath());
        boolean[] differs = new boolean[(images[role].length + FotaCommand.sectorSize - 1) / FotaCommand.sectorSize];
        Arrays.fill(differs, true);
        dirty[role] = differs;
        logger.d("LorvevelRaceFotaMgr", "image " + role + ": " + path + ", size " + images[role].length);
    }

    /**
     * Queries the FOTA state of the earbuds; onStatesQueried goes on from the answer.
     */
    public final void resumeFota() {
        logger.d("LorvevelRaceFotaMgr", "resumeFota");
        waitingForPartner = false;
        clearQueue();
        if (dual) {
            stageQueue.offer(new FwVersionCommand(this, FotaRole.AGENT.getId(), 4));
        }
        stageQueue.offer(new FwVersionCommand(this, FotaRole.AGENT.getId(), 2));
        if (dual) {
            stageQueue.offer(new FwVersionCommand(this, FotaRole.PARTNER.getId(), 2));
        }
        processQueue();
    }

    /**
     * The states are in: after a commit 0x0101 is the success; transferred states report the end
     * of the transfer and commit unless the update runs in the background; any other state gets
     * the transfer queued.
     */
    public final void onStatesQueried() {
        logger.d("LorvevelRaceFotaMgr", "onStatesQueried: agent " + String.format("%04X", agentState) + ", partner " + String.format("%04X", partnerState));
        if (queryInProgress) {
            queryInProgress = false;
            startSendStopCommand();
            return;
        }
        if (!flowActive) {
            return;
        }
        if (committed) {
            if (agentState == 0x0101 && (!dual || partnerState == 0x0101)) {
                flowActive = false;
                statusListenerRegistry.notifyStatus(FotaStatus.STATUS_SUCCEED);
            } else {
                flowActive = false;
                callbacks.notifyError(CommandAction.None, ErrorCode.ERROR_STATUS);
            }
            return;
        }
        int transferred = dual ? 0x0311 : 0x0211;
        if (agentState == transferred && (!dual || partnerState == transferred)) {
            completed = true;
            statusListenerRegistry.resumeOperation();
            if (!background) {
                int threshold = retryDelay.first;
                new Handler(context.getMainLooper()).post(() -> applyNewFirmware(threshold));
            }
            return;
        }
        queueTransfer(FotaRole.AGENT.getId());
        if (dual) {
            queueTransfer(FotaRole.PARTNER.getId());
        }
        stageQueue.offer(new FwVersionCommand(this, FotaRole.AGENT.getId(), 2));
        if (dual) {
            stageQueue.offer(new FwVersionCommand(this, FotaRole.PARTNER.getId(), 2));
        }
    }

    private void queueTransfer(byte role) {
        int transferred = dual ? 0x0311 : 0x0211;
        RaceFlashStage compare = new RaceFlashStage(this, role, 0);
        RaceFlashStage program = new RaceFlashStage(this, role, 1);
        RaceFlashStage verify = new RaceFlashStage(this, role, 2);
        compare.addSkipStage(RaceSkipType.All_stages, program);
        compare.addSkipStage(RaceSkipType.All_stages, verify);
        stageQueue.offer(new FwVersionCommand(this, role, 1));
        stageQueue.offer(new FwVersionCommand(this, role, 3));
        stageQueue.offer(compare);
        stageQueue.offer(program);
        stageQueue.offer(verify);
        // the image checks itself: one partition, id 0, of the earbud the frame reaches
        stageQueue.offer(new RaceRequestStage(this, role, 7169, new byte[]{1, 0, 0}, 0x5D));
        stageQueue.offer(new RaceRequestStage(this, role, 7174, new byte[]{(byte) transferred, (byte) (transferred >> 8)}, 0x5B));
    }

    /**
     * Commits the transferred images, the partner's first, and queries the states again; the
     * reboot that follows is expected.
     */
    public final void applyNewFirmware(int batteryThrd) {
        logger.d("LorvevelRaceFotaMgr", "applyNewFirmware: batteryThrd= " + batteryThrd);
        retryDelay.first = batteryThrd;
        applied = true;
        clearQueue();
        stageQueue.offer(new FwVersionCommand(this, FotaRole.AGENT.getId(), 1));
        if (dual) {
            stageQueue.offer(new FwVersionCommand(this, FotaRole.PARTNER.getId(), 1));
            stageQueue.offer(new RaceRequestStage(this, FotaRole.PARTNER.getId(), 7170, new byte[]{1, 0}, 0x5B));
        }
        stageQueue.offer(new RaceRequestStage(this, FotaRole.AGENT.getId(), 7170, new byte[]{1, 0}, 0x5B));
        // a device that reboots in place answers at once; one that drops the link is queried on
        // reconnect
        stageQueue.offer(new FwVersionCommand(this, FotaRole.AGENT.getId(), 2));
        if (dual) {
            stageQueue.offer(new FwVersionCommand(this, FotaRole.PARTNER.getId(), 2));
        }
        committed = true;
        waitingForPartner = true;
        flowActive = true;
        fotaState = dual ? FotaState.Commit : FotaState.UNKNOWN;
        fotaPhase = dual ? FlowState.UNKNOWN : FlowState.Commit;
        processQueue();
    }

    public final void cancelDataTransfer() {
        logger.d("LorvevelRaceFotaMgr", "cancelDataTransfer");
        flowActive = false;
        stopRspTimer();
        cancelTimer();
        clearQueue();
        if (hostLink != null && hostLink.isReady()) {
            sendAbort((byte) 0);
        } else {
            stopPending = true;
        }
        statusListenerRegistry.notifyStatus(FotaStatus.USER_CANCELLED);
    }

    public final void getDualFwVersion() {
        logger.d("LorvevelRaceFotaMgr", "getDualFwVersion");
        waitingResponse = false;
        clearQueue();
        RaceState.pending = false;
        stageQueue.offer(new FwVersionCommand(this, FotaRole.AGENT.getId(), 4));
        stageQueue.offer(new FwVersionCommand(this, FotaRole.AGENT.getId(), 0));
        stageQueue.offer(new FwVersionCommand(this, FotaRole.PARTNER.getId(), 0));
        processQueue();
    }

    /**
     * Starts the next queued stage when none runs.
     */
    public final void processQueue() {
        queueLock.lock();
        try {
            if (currentStage == null || ((RaceCommandStage) currentStage).finished || currentStage.isCompleted()) {
                currentStage = stageQueue.poll();
                if (currentStage != null) {
                    ((RaceCommandStage) currentStage).start();
                }
            }
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Drops the queue and ends the current stage.
     */
    public final void clearQueue() {
        queueLock.lock();
        try {
            stageQueue.clear();
            if (currentStage != null) {
                ((RaceCommandStage) currentStage).onSuccess();
                currentStage = null;
            }
        } finally {
            queueLock.unlock();
        }
        if (hostLink != null) {
            hostLink.unlockScheduler("LorvevelFOTA");
        }
    }

    /**
     * The queue without the stages the current stage drops for skipType.
     */
    public final ConcurrentLinkedQueue<RaceStage> buildStageQueue(RaceSkipType skipType) {
        LinkedList<RaceStage> skipped = ((RaceCommandStage) currentStage).skipStageMap.get(skipType);
        ConcurrentLinkedQueue<RaceStage> remaining = new ConcurrentLinkedQueue<>();
        for (RaceStage stage : stageQueue) {
            if (skipped == null || !skipped.contains(stage)) {
                remaining.add(stage);
            }
        }
        return remaining;
    }

    /**
     * Sends the stop (0x1C03: 7, one entry, all partitions, reason) to the agent and, in a dual
     * update, through the relay to the partner; the update ends.
     */
    public final void sendAbort(byte reason) {
        logger.d("LorvevelRaceFotaMgr", "sendAbort: reason= " + reason);
        aborted = true;
        flowActive = false;
        stopRspTimer();
        cancelTimer();
        byte[] payload = {7, 1, (byte) 0xFF, reason};
        if (dual) {
            BytePair dst = partnerDst;
            if (dst == null) {
                dst = new BytePair();
                dst.first = 0x06;
                dst.second = (byte) 0xFF;
            }
            hostLink.send(new packet.CommandPacket(dst, new Command(payload, (byte) 0x5A, 7171)).toBytes((byte) 0));
        }
        hostLink.send(new Command(payload, (byte) 0x5A, 7171).toBytes((byte) 0));
        hostLink.unlockScheduler("LorvevelFOTA");
    }

    public final void startSendStopCommand() {
        sendAbort((byte) 0);
    }

    public final void resetState() {
        rhoDone = false;
        waitingForPartner = false;
        cancelPending = false;
        queryInProgress = false;
        pendingReset = false;
        stopPending = false;
        RaceState.pending = false;
    }

    public final void resetRoleState() {
        role = FotaRole.AGENT;
    }

    /**
     * A reply came: the stage goes on without the response timer.
     */
    public final void resumeStage() {
        stopRspTimer();
    }

    /**
     * A reply for a stage that has ended: the update is out of step with the device and stops.
     */
    public final void performReset() {
        logger.d("LorvevelRaceFotaMgr", "performReset");
        pendingReset = true;
        flowActive = false;
        stopRspTimer();
        cancelTimer();
        clearQueue();
    }

    /**
     * Handles what the device sends unasked: its cancel of the update (0x1C03) is acknowledged
     * and ends the update.
     */
    public final void dispatchNotify(byte raceType, int raceId, byte[] packet) {
        if (raceType == 0x5A && raceId == 7171) {
            logger.d("LorvevelRaceFotaMgr", "device cancelled the FOTA");
            hostLink.send(new Command(new byte[]{0}, (byte) 0x5B, 7171).toBytes((byte) 0));
            flowActive = false;
            stopRspTimer();
            clearQueue();
            callbacks.notifyError(CommandAction.None, ErrorCode.DEVICE_CANCELLED_FOTA_FAIL);
        }
    }

    /**
     * The role handover is done: 0x0900 module 20 from the device.
     */
    public static boolean handleRhoDoneNotify(RaceFotaManager manager, int raceId, byte[] packet, byte raceType) {
        if (raceType == 0x5A && raceId == 2304 && packet.length > 8 && packet[6] == 20) {
            manager.logger.d("LorvevelRaceFotaMgr", "RHO done: result " + packet[8]);
            return true;
        }
        return false;
    }

    /**
     * Progress of the programming: 0 to 99, the partner's half after the agent's in a dual
     * update.
     */
    public final void notifyProgress(FotaRole role, RaceStage stage, int value, int max) {
        if (!(stage instanceof RaceFlashStage) || ((RaceFlashStage) stage).mode != 1 || max <= 0) {
            return;
        }
        int progress = value * 99 / max;
        if (dual) {
            progress = progress / 2 + (role == FotaRole.PARTNER ? 50 : 0);
        }
        statusListenerRegistry.notifyProgress(progress, role);
    }

    /**
     * The stage waits for more replies: it sends on when it has commands left, else the response
     * timer runs again.
     */
    public static void actionAfterStageIncomplete(RaceFotaManager manager, byte raceType) {
        RaceCommandStage stage = (RaceCommandStage) manager.currentStage;
        if (stage.pending.isEmpty()) {
            manager.startRspTimer();
        } else if (raceType == stage.flags) {
            stage.finish();
        }
    }

    /**
     * The long-packet timer gave up waiting: the stage sends again what got no reply.
     */
    public static void retryAction(RaceFotaManager manager) {
        manager.logger.d("LorvevelRaceFotaMgr", "retryAction");
        RaceStage stage = manager.currentStage;
        if (stage != null) {
            ((RaceCommandStage) stage).resend();
        }
    }

    public final void startRspTimer() {
        timerLock.lock();
        try {
            stopRspTimer();
            rspTimer = new Timer();
            rspTimerTask = new ScheduleTimeoutTask(10, this);
            rspTimer.schedule(rspTimerTask, responseTimeout);
        } finally {
            timerLock.unlock();
        }
    }

    public final void stopRspTimer() {
        timerLock.lock();
        try {
            if (rspTimer != null) {
                rspTimer.cancel();
                rspTimer = null;
            }
            if (rspTimerTask != null) {
                rspTimerTask.cancel();
                rspTimerTask = null;
            }
        } finally {
            timerLock.unlock();
        }
    }

    /**
     * No reply in responseTimeout: the current stage fails.
     */
    public final void handleRspTimeout() {
        logger.d("LorvevelRaceFotaMgr", "RspTimeout");
        stopRspTimer();
        RaceCommandStage stage = (RaceCommandStage) currentStage;
        if (stage == null || stage.finished) {
            return;
        }
        stage.onSuccess();
        stageQueue.clear();
        flowActive = false;
        cancelTimer();
        callbacks.notifyFailure(stage.action, ErrorCode.RESPONSE_TIMEOUT, PermissionCompat.fotaStatusOf(ErrorCode.RESPONSE_TIMEOUT));
        hostLink.unlockScheduler("LorvevelFOTA");
    }

    public final void startLongPacketTimer() {
        cancelTimer();
        longPacketTimer = new PacketTaskThread(5, this);
        longPacketTimer.start();
    }

    /**
     * Stops the long-packet timer.
     */
    public final void cancelTimer() {
        if (longPacketTimer != null) {
            longPacketTimer.interrupt();
            longPacketTimer = null;
        }
    }

    /**
     * After a reconnect: restarts the stage the link dropped in, or the next one, once delayMs
     * has passed.
     */
    public final void pollStageQueueDelayed(int delayMs) {
        stopPollStageQueue();
        pollTask = () -> {
            RaceCommandStage stage = (RaceCommandStage) currentStage;
            if (stage != null && !stage.finished && !stage.isCompleted()) {
                stage.start();
            } else {
                currentStage = null;
                processQueue();
            }
        };
        if (pollHandler == null) {
            pollHandler = new Handler(context.getMainLooper());
        }
        pollHandler.postDelayed(pollTask, delayMs);
    }

    public final void stopPollStageQueue() {
        if (pollTask != null && pollHandler != null) {
            pollHandler.removeCallbacks(pollTask);
        }
        pollTask = null;
    }
}
