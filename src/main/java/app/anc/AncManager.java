/*
 * Drives ANC requests to a connected device through a queue of stages sent one at a time. The
 * queue methods build stages, set their opcode and expected reply flag, offer them to stageQueue
 * and call startPollStageQueue, which starts the head stage only while no stage is current. The
 * static parseNotify and findPartner read incoming packets into module-data events and the partner
 * entry. destroy stops the response timer, detaches from the DeviceLink and clears every listener.
 */
package app.anc;

import app.anc.callback.StageCallback;
import app.anc2.AncUserTriggerSettings;
import app.anc2.EnvironmentDetectionData;
import app.anc.stage.AdaptiveModeStage;
import app.anc.stage.AncOffStage;
import app.anc.stage.AncStage;
import app.anc.stage.CoefUpdateStage;
import app.anc.stage.DetectionStatusStage;
import app.anc.stage.AncStage2;
import app.anc.stage.StartUserTriggerStage;
import usertrigger.AncUserTriggerStateMachine;
import util.ByteUtils;
import app.callback.MmiEventCallback;
import role.FotaRole;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.peq.model.BytePair;
import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;
import logging.LogHelper;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class AncManager implements MmiEventCallback {

    /**
     * Set by findPartner to the first two-byte entry whose first byte is 5, or to null when a
     * matching packet has no such entry.
     */
    public BytePair partnerInfo;
    /**
     * The stage being sent; startPollStageQueue starts a new one only while this is null.
     */
    public AncStage currentStage;
    public Timer responseTimer;
    public ScheduleTimeoutTask responseTask;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final AncListenerMgr listenerMgr = AncListenerMgr.getInstance();
    public final ConcurrentLinkedQueue<AncStage> stageQueue = new ConcurrentLinkedQueue<>();
    public int timeoutMs = 2000;
    public boolean isBusy = false;
    /**
     * Held by startPollStageQueue while it picks and starts a stage.
     */
    public final ReentrantLock queueLock = new ReentrantLock();
    /**
     * Held by stopRspTimer while it cancels responseTimer and responseTask.
     */
    public final ReentrantLock timerLock = new ReentrantLock();
    public final boolean active;
    public final DeviceLink connection;

    /**
     * The listener and sender are registered under "LorvevelAncMgr". destroy() removes them under
     * the same tag, so the two must stay equal.
     */
    public AncManager(DeviceLink connection) {
        this.active = true;
        HostPacketDispatcher sender = new HostPacketDispatcher(3, this);
        HostConnectionListener listener = new HostConnectionListener(3, this);
        this.connection = connection;
        connection.registerConnectionListener("LorvevelAncMgr", listener);
        connection.addDataListener("LorvevelAncMgr", sender);
    }

    /**
     * Returns true when it forwarded a notification and false when the packet fits neither layout.
     * The first layout needs at least 16 bytes, byte 1 equal to 93 and race id 3605 or 3608. In
     * it, sub-command 3 at byte 6 yields environment data for module 300, sub-command 2 yields
     * bytes 7 and 8 for module 301, and any other sub-command returns false. Packets that fail the
     * first layout's checks go to the second.
     */
    public static boolean parseNotify(AncManager manager, int raceId, byte[] data) {
        int length = data.length;
        AncListenerMgr listenerMgr = manager.listenerMgr;
        LorvevelLogger logger = manager.logger;
        if (length >= 16 && data[1] == 93 && (raceId == 3605 || raceId == 3608)) {
            byte subCommand = data[6];
            if (subCommand == 3) {
                // Each gain is a two-byte value divided by 100, with data[8] passed first; a raw
                // value of 250 gives 2.5.
                double gainLFF = ByteUtils.toShort(data[8], data[7]) / 100.0;
                double gainLFB = ByteUtils.toShort(data[10], data[9]) / 100.0;
                byte budStatus = data[11];
                short ancLevel = ByteUtils.toShort(data[13], data[12]);
                short filterIndex = ByteUtils.toShort(data[15], data[14]);
                EnvironmentDetectionData info = new EnvironmentDetectionData(budStatus, gainLFF, gainLFB, ancLevel, filterIndex);
                logger.d("LorvevelAncMgr", "notifyUpdateDeviceData: module id = 300");
                listenerMgr.notifyModuleData(300, info);
            } else {
                if (subCommand != 2) {
                    return false;
                }
                logger.d("LorvevelAncMgr", "notifyUpdateDeviceData: module id = 301");
                listenerMgr.notifyModuleData(301, new byte[]{data[7], data[8]});
            }
        } else {
            // The second layout reads up to data[10], hence the 11-byte minimum.
            if (data.length < 11) {
                return false;
            }
            byte packetType = data[1];
            // Accepts only packet type 92 or 93, race id 2305, byte 6 equal to 21 and byte 8 equal
            // to 0.
            if ((packetType != 92 && packetType != 93) || raceId != 2305 || data[6] != 21 || data[8] != 0) {
                return false;
            }
            logger.d("LorvevelAncMgr", "Get notify for status update from device.");
            LogHelper.logHex(data, "", new StringBuilder("notify packet = "), logger, "LorvevelAncMgr");
            // Byte 6 is always 21 here, so the id is data[7] * 256 + 21; data[7] = 1 gives 277.
            // data[7] is signed, so a byte above 127 makes the id negative.
            int moduleId = (data[7] << 8) + data[6];
            LogHelper.logValue("notifyUpdateDeviceStatus: module id = ", moduleId, logger, "LorvevelAncMgr");
            listenerMgr.notifyModuleData(moduleId, new byte[]{data[9], data[10]});
        }
        return true;
    }

    /**
     * Acts only on race type 91 or 93 with race id 3328; other packets leave partnerInfo
     * unchanged.
     */
    public static void findPartner(AncManager manager, int raceId, byte[] data, int raceType) {
        if ((raceType == 91 || raceType == 93) && raceId == 3328) {
            ArrayList<BytePair> pairs = new ArrayList<>();
            int i;
            // Pairs start at byte 6 and an odd trailing byte is dropped: an 11-byte packet gives
            // pairs from bytes 6-7 and 8-9, and byte 10 is ignored.
            for (i = 6; i < data.length - 1; i = i + 2) {
                BytePair pair = new BytePair();
                pair.first = data[i];
                pair.second = data[i + 1];
                pairs.add(pair);
            }
            Iterator<BytePair> iterator = pairs.iterator();
            BytePair PartnerFound = null;
            while (iterator.hasNext()) {
                BytePair pair = iterator.next();
                // an entry whose first byte is 5 describes the partner
                if (pair.first == 0x05) {
                    PartnerFound = pair;
                    break;
                }
            }
            LorvevelLogger logger = manager.logger;
            if (null == PartnerFound) {
                logger.d("LorvevelAncMgr", "partner not existing");
            } else {
                logger.d("LorvevelAncMgr", "partner found");
            }
            // Assigned even when no partner was found, so a later packet without a partner entry
            // clears the earlier result.
            manager.partnerInfo = PartnerFound;
        }
    }

    /**
     * Synchronizes on the listener manager, the same monitor destroy() holds while clearing, so an
     * add and a clear never interleave.
     */
    public final void addListener(String tag, AncListener listener) {
        AncListenerMgr mgr = listenerMgr;
        synchronized (mgr) {
            if (!mgr.listeners.contains(tag)) {
                mgr.logger.d("LorvevelAncListenerMgr", "addListener: tag = ".concat(tag));
                mgr.listeners.put(tag, listener);
            }
        }
    }

    /**
     * Stops the response timer before detaching from the connection, then empties the shared
     * listener map. If any step throws, the exception is logged and the steps after it are
     * skipped.
     */
    public final void destroy() {
        this.logger.d("LorvevelAncMgr", "destroy()");

        try {
            stopRspTimer();
            DeviceLink link = this.connection;
            if (link != null) {
                link.unlockScheduler("LorvevelANC");
                this.connection.removeHostListener("LorvevelAncMgr");
                this.connection.removeDataListener("LorvevelAncMgr");
            }

            AncListenerMgr mgr = this.listenerMgr;
            mgr.logger.d("LorvevelAncListenerMgr", "clearListener");
            synchronized (mgr) {
                mgr.listeners.clear();
                mgr.logger.d("LorvevelAncListenerMgr", "cleared");
            }
        } catch (Exception e) {
            this.logger.e(e);
        }
    }

    /**
     * With fix set, an AncOffStage enters the queue ahead of the ear-canal compensation status
     * query and is therefore sent first.
     */
    public final void queueCompensationQuery(boolean fix) {
        if (fix) {
            AncOffStage stage = new AncOffStage(this, 1);
            stage.opcode = 2305;
            stage.expectedFlag = 91;
            stageQueue.offer(stage);
        }

        DetectionStatusStage statusStage = new DetectionStatusStage(this, 0);
        statusStage.mode = 2;
        statusStage.value = 2;
        statusStage.tag = "AncStageGetEarCompensationStatus";
        statusStage.opcode = 3606;
        statusStage.expectedFlag = 93;
        stageQueue.offer(statusStage);
        // Each queue method ends with this call; if a stage is already running, the new stages
        // wait in stageQueue.
        startPollStageQueue();
    }

    public final void queueEnvironmentDetectionQuery() {
        AncStage2 stage = new AncStage2(this, 0);
        stage.infoType = 3;
        stage.tag = "AncStageGetEnvironmentDetectionInfo";
        stage.opcode = 3605;
        stage.expectedFlag = 91;
        stageQueue.offer(stage);
        startPollStageQueue();
    }

    public final void queueEnvironmentStatusQuery() {
        DetectionStatusStage bStage = new DetectionStatusStage(this, 1);
        bStage.mode = 3;
        bStage.value = 2;
        bStage.tag = "AncStageGetEnvironmentDetectionStatus";
        bStage.opcode = 3607;
        bStage.expectedFlag = 91;
        this.stageQueue.offer(bStage);
        startPollStageQueue();
    }

    public final DeviceLink getConnection() {
        return connection;
    }

    public final void queueAdaptiveMode(int adaptiveMode) {
        ConcurrentLinkedQueue<AncStage> queue = stageQueue;
        AdaptiveModeStage stage = new AdaptiveModeStage(this, 0);
        stage.opcode = 3590;
        stage.expectedFlag = 91;
        // The cast keeps only the low eight bits, so 258 becomes 2.
        stage.adaptiveMode = (byte) adaptiveMode;
        queue.offer(stage);
        startPollStageQueue();
    }

    public final void queueSetEnvironmentDetection(boolean enable) {
        DetectionStatusStage bStage = new DetectionStatusStage(this, 2);
        bStage.mode = 3;
        bStage.tag = "AncStageSetEnvironmentDetectionStatus";
        bStage.opcode = 3607;
        bStage.expectedFlag = 91;
        // The environment detection switch is sent as 1 or 0.
        bStage.value = enable ? 1 : 0;
        this.stageQueue.offer(bStage);
        startPollStageQueue();
    }

    /**
     * The stage gets 5 retries and a StageCallback that refers back to it. terminateUserTrigger
     * finds it by this tag while it is the current stage.
     */
    public final void queueUserTrigger(boolean partnerExisting, boolean agentIsRight) {

        StartUserTriggerStage stage = new StartUserTriggerStage(this);
        stage.retries = 5;
        stage.callback = new StageCallback(7, stage);
        stage.tag = "AncStageStartAncUserTrigger";
        stage.opcode = 2305;
        stage.expectedFlag = 91;
        stage.partnerExisting = partnerExisting;
        stage.agentIsRight = agentIsRight;
        stage.owner = this;

        this.stageQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * The synchronized method serializes callers on this manager. queueLock is tried at once and
     * then for up to 5000 ms; if it cannot be taken, nothing is started. The finally block unlocks
     * only when this thread holds the lock, because both tryLock calls can fail.
     */
    public final synchronized void startPollStageQueue() {
        logger.d("LorvevelAncMgr", "startPollStageQueue");
        try {
            if (queueLock.tryLock() || queueLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                // poll stage from to be sent queue
                if (this.currentStage == null) {
                    this.currentStage = this.stageQueue.poll();
                    this.currentStage.startSending();
                } else {
                    logger.d("LorvevelAncMgr", "mCurrentStage is " + currentStage.tag);
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (queueLock.isHeldByCurrentThread()) {
                queueLock.unlock();
            }
        }

    }

    /**
     * Returns true only when the current stage is the user trigger stage and the terminate message
     * was sent to its state machine. With no current stage, or with any other stage, it returns
     * false and sends nothing.
     */
    public final boolean terminateUserTrigger() {
        boolean rval;
        AncStage stage = currentStage;
        if (stage == null) {
            rval = false;
        } else {
            if (stage.tag != "AncStageStartAncUserTrigger") {
                rval = false;
            } else {
                AncUserTriggerStateMachine stateMachine = ((StartUserTriggerStage) stage).stateMachine;
                stateMachine.logger.d("AncUserTriggerStateMachine", "Terminate manually");
                // The flag is set first, so it is already true when the message is handled.
                stateMachine.userAborted = true;
                Message message = new Message();
                message.what = 34; // terminate message
                // The message goes through the machine's queue, so the states handle it on the
                // machine's thread, one message at a time.
                stateMachine.sendMessage(message);
                rval = true;
            }
        }
        return rval;
    }

    /**
     * Cancels the timer and its task and forgets both, so a second call finds them null and does
     * nothing. It waits up to 3000 ms for timerLock; if the lock stays taken, nothing is
     * cancelled.
     */
    public final void stopRspTimer() {
        ReentrantLock mTimerLock = this.timerLock;
        logger.d("LorvevelAncMgr", "stopRspTimer()");
        try {
            if (mTimerLock.tryLock() || mTimerLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                Timer timer = this.responseTimer;
                if (timer != null) {
                    timer.cancel();
                    this.responseTimer = null;
                }

                ScheduleTimeoutTask task = this.responseTask;
                if (task != null) {
                    task.cancel();
                    responseTask = null;
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            if (mTimerLock.isHeldByCurrentThread()) {
                mTimerLock.unlock();
            }
        }
    }

    /**
     * Queues, in order: an AncOffStage, the agent's coefficient update with the given settings, on
     * dual devices the same update relayed to the partner, and an AdaptiveModeStage. The relay
     * stage uses opcode 3329 and expects a reply carrying command 3604 and sub id 91.
     */
    public final void queueUpdateUserTriggerCoef(boolean dualDevice, AncUserTriggerSettings userTriggerCoef) {
        this.stageQueue.offer(new AncOffStage(this, 0));
        CoefUpdateStage aStage = new CoefUpdateStage(this, 0);
        aStage.tag = "AncStageUpdateAncUserTriggerCoef";
        aStage.opcode = 3604;
        aStage.expectedFlag = 91;
        aStage.mode = 2;
        FotaRole role = FotaRole.AGENT;
        aStage.customCoef = true;
        aStage.ancUserTriggerSetting = userTriggerCoef;
        this.stageQueue.offer(aStage);
        if (dualDevice) {
            // same update relayed to the partner
            CoefUpdateStage bStage = new CoefUpdateStage(this, 1);
            bStage.tag = "AncStageUpdateAncUserTriggerCoefRelay";
            bStage.opcode = 3329;
            bStage.expectedFlag = 93;
            bStage.expectedCmdId = 3604;
            bStage.expectedSubId = 91;
            bStage.mode = 2;
            bStage.extendedProtocol = true;
            bStage.customCoef = true;
            bStage.ancUserTriggerSetting = userTriggerCoef;
            this.stageQueue.offer(bStage);
        }

        this.stageQueue.offer(new AdaptiveModeStage(this, 0));
        this.startPollStageQueue();
    }

    /**
     * Same sequence as queueUpdateUserTriggerCoef, but customCoef is false and neither coefficient
     * stage gets a settings object.
     */
    public final void queueUpdateUserTriggerCoefDefault(boolean dualDevice) {
        this.stageQueue.offer(new AncOffStage(this, 0));
        CoefUpdateStage aStage = new CoefUpdateStage(this, 0);
        aStage.tag = "AncStageUpdateAncUserTriggerCoef";
        aStage.opcode = 3604;
        aStage.expectedFlag = 91;
        aStage.mode = 2;
        FotaRole role = FotaRole.AGENT;
        aStage.customCoef = false;
        this.stageQueue.offer(aStage);
        if (dualDevice) {
            // same update relayed to the partner
            CoefUpdateStage bStage = new CoefUpdateStage(this, 1);
            bStage.tag = "AncStageUpdateAncUserTriggerCoefRelay";
            bStage.opcode = 3329;
            bStage.expectedFlag = 93;
            bStage.expectedCmdId = 3604;
            bStage.expectedSubId = 91;
            bStage.mode = 2;
            bStage.extendedProtocol = true;
            bStage.customCoef = false;
            this.stageQueue.offer(bStage);
        }

        this.stageQueue.offer(new AdaptiveModeStage(this, 0));
        this.startPollStageQueue();
    }
}
