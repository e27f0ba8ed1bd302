/*
 * Base class for the ANC request stages. Subclasses fill cmdQueue and pendingMap in
 * enqueueCommand, and this class submits itself to the manager's connection as TxData so that the
 * scheduler pulls bytes through getData. startSending enqueues and submits. getData polls one
 * command and, for legacy commands, restarts the manager's response timer. onPacketReceived
 * filters incoming packets, extracts a status and delegates to handleResponse. responseSuccess and
 * statusCode are shared: subclasses set them inside handleResponse, and the base class then
 * recomputes responseSuccess from statusCode.
 */
package app.anc.stage;

import logging.LogHelper;

import app.anc.AncListenerMgr;
import app.anc.AncManager;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TxData;
import action.DelayedStateAction;
import priority.Priority;
import usertrigger.PermissionCompat;
import packet.CommandPacket;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AncStage implements TxData {

    /**
     * volatile so that writes made in onPacketReceived are visible to other threads that read the
     * flag.
     */
    public volatile boolean responseSuccess;

    public final AncManager manager;
    /**
     * Holds Command objects, or CommandPacket objects for wrapped variants; getData removes one
     * item per call.
     */
    public final ConcurrentLinkedQueue cmdQueue;
    /**
     * Subclasses always key this map by tag, so each stage holds at most one pending command, the
     * latest one enqueued.
     */
    public final LinkedHashMap pendingMap;

    /**
     * The constructor replaces this value with the concrete class's simple name.
     */
    public String tag = "AirohaAncStage1568";

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final AncListenerMgr listenerMgr = AncListenerMgr.getInstance();

    /**
     * Falls back to a BytePair of 0x06 and 0xFF when the manager has no partnerInfo, so a packet
     * is produced either way.
     */
    public final CommandPacket wrapCommand(Command command) {
      if (manager.partnerInfo != null) {
        return new CommandPacket(manager.partnerInfo, command);
      } else {
        BytePair nullPair = new BytePair();
        nullPair.first = (byte) 0x06;
        nullPair.second = (byte) 0xFF;
        return new CommandPacket(nullPair, command);
      }
    }

    public int retryCount = 0;

    /**
     * Starts at -1, so responseSuccess stays false until a reply sets this to zero.
     */
    public byte statusCode = -1;

    /**
     * Left at 0 here; subclasses must set it, or no packet can pass the filter in
     * onPacketReceived.
     */
    public int opcode = 0;
    public byte expectedFlag = 91;

    public int initQueueSize = 0;

    public final Priority priority = Priority.High;

    /**
     * Set to true in getData when a legacy command is sent and the response timer is started.
     */
    public boolean awaitingResponse = false;

    /**
     * When true, onPacketReceived and isResponseMatch both parse a sub-header starting at offset 8
     * and compare against expectedSubId and expectedCmdId.
     */
    public boolean extendedProtocol = false;
    public int expectedCmdId = 0x0D01;
    public byte expectedSubId = 0x5D;

    public AncStage(AncManager manager) {
        this.manager = manager;
        this.cmdQueue = new ConcurrentLinkedQueue();
        this.pendingMap = new LinkedHashMap();
        this.expectedFlag = 91;
        this.tag = getClass().getSimpleName();
    }

    /**
     * Re-sends only while the incremented retryCount is at or below zero. It refills the queue
     * when it is empty and posts a DelayedStateAction to the main looper.
     */
    public final boolean retry() {
        this.retryCount++;
        if (this.retryCount <= 0) {
            if (this.cmdQueue.isEmpty()) {
                enqueueCommand();
            }
            this.logger.d(this.tag, "start to retry");
            new Handler(Looper.getMainLooper()).post(new DelayedStateAction(10, this));
            return true;
        }
        return false;
    }

    public abstract void enqueueCommand();

    public final void onPacketReceived(int cmdId, byte[] payload, int packetFlag) {
        LogHelper.logBytes(payload, "", new StringBuilder("Rx packet: "), this.logger, this.tag);

        // Packets for other commands or flags are logged and then ignored.
        if (cmdId != this.opcode || packetFlag != this.expectedFlag) return;

        // Cleared before parsing, so a reply that returns early in extended mode leaves the flag
        // false.
        this.responseSuccess = false;

        if (this.extendedProtocol) {
            // Extended protocol: the response starts at offset 8
            payload = Arrays.copyOfRange(payload, 8, payload.length);
            // Byte 1 of the sliced array becomes the flag that is compared with expectedSubId.
            packetFlag = payload[1];
            cmdId = PermissionCompat.readCommandId(payload);
            if (packetFlag != this.expectedSubId || cmdId != this.expectedCmdId) return;
            this.statusCode = PermissionCompat.readStatus(cmdId, payload);
        } else {
            // For ids 2304 and 2305 the status sits at byte 8, after module-id bytes 6 and 7; for
            // all other ids it sits at byte 6.
            if (cmdId == 2304 || cmdId == 2305) {
                this.statusCode = payload[8];
            } else {
                this.statusCode = payload[6];
            }
        }

        // In extended mode handleResponse receives the sliced payload and the sub-header's command
        // id and flag.
        handleResponse(cmdId, payload, this.statusCode, packetFlag);

        // Recomputed from the statusCode that handleResponse may have changed. For example, a
        // module-id mismatch sets statusCode to -1, so responseSuccess becomes false.
        if (this.statusCode == 0) {
            this.responseSuccess = true;
        } else {
            this.responseSuccess = false;
        }

        LogHelper.logNumber(new StringBuilder("mStatusCode ="), this.statusCode, this.logger, this.tag);

        LogHelper.logFlag(new StringBuilder("mIsRespSuccess ="), this.responseSuccess, this.logger, this.tag);
    }

    /**
     * Mirrors the filter in onPacketReceived without changing any state. Payloads under nine bytes
     * in extended mode, and any exception, yield false.
     */
    public boolean isResponseMatch(int opcode, int flag, byte[] payload) {
        try {
            if (this.extendedProtocol) {
                if (payload.length < 9) return false;
                byte[] sub = Arrays.copyOfRange(payload, 8, payload.length);
                byte subId = sub[1];
                int extCmdId = PermissionCompat.readCommandId(sub);
                return subId == this.expectedSubId && extCmdId == this.expectedCmdId;
            } else {
                return flag == this.expectedFlag && opcode == this.opcode;
            }
        } catch (Exception e) {
            this.logger.e(e);
        }
        return false;
    }

    public abstract void handleResponse(int cmdId, byte[] payload, byte statusCode, int packetFlag);

    public final void sendToScheduler() {
        this.logger.d(this.tag, "pollCmdQueue: sendToScheduler");
        this.manager.connection.submit(this);
    }

    @Override
    public final byte[] getData() {
        this.logger.d(this.tag, "getData()");
        // Removes one command per call; startSending may submit the stage several times, and once
        // the queue is empty getData returns null.
        Command cmd = (Command) this.cmdQueue.poll();
        if (cmd != null) {
            if (cmd.isLegacy()) {
                this.awaitingResponse = true;
                // Start the manager's response timer
                AncManager mgr = this.manager;
                ReentrantLock lock = mgr.timerLock;
                LorvevelLogger mgrLogger = mgr.logger;
                mgrLogger.d("LorvevelAncMgr", "startRspTimer()");
                try {
                    // Tries the lock immediately and then waits up to 3 seconds. If both attempts
                    // fail the timer is not restarted, but the command bytes are still returned.
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // Stopping the previous timer first keeps only one response timeout
                        // pending.
                        mgr.stopRspTimer();
                        mgr.responseTimer = new Timer();
                        ScheduleTimeoutTask task = mgr.responseTask = new ScheduleTimeoutTask(2, mgr);
                        mgr.responseTimer.schedule(task, mgr.timeoutMs);
                        mgrLogger.d("LorvevelAncMgr", "Rsp Timer started with timeout(ms): " + mgr.timeoutMs);
                    }
                } catch (Exception e) {
                    mgrLogger.e(e);
                } finally {
                    // Unlocks only if the lock is held, because both tryLock attempts may have
                    // failed.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            }
            return cmd.toBytes((byte) 0);
        }
        this.logger.d(this.tag, "getData(): cmd is null");
        return null;
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelANC";
    }

    @Override
    public final Priority getPriority() {
        return this.priority;
    }

    /**
     * Entry point of a stage: the queue is filled first, so initQueueSize reflects what
     * enqueueCommand produced.
     */
    public final void startSending() {
        enqueueCommand();

        ConcurrentLinkedQueue queue = this.cmdQueue;
        this.initQueueSize = queue.size();

        StringBuilder sb = new StringBuilder("mInitQueueSize: ");
        sb.append(this.initQueueSize);
        this.logger.d(this.tag, sb.toString());

        // An empty queue means nothing is submitted.
        if (queue.size() == 0) return;

        // Two or more queued commands always lead to four submissions, whatever the exact count.
        // For example, three commands give four getData calls, and the fourth returns null.
        if (queue.size() >= 2) {
            this.logger.d(this.tag, " PrePollSize = 4");
            int i = 0;
            while (i < 4) {
                sendToScheduler();
                i++;
            }
        } else {
            sendToScheduler();
        }
    }
}
