package app.mmi.command;

import logging.LogHelper;

import app.mmi2.MmiListenerManager;
import app.mmi2.MmiManager;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TxData;

import action.DelayedStateAction;

import packet.CommandPacket;

import priority.Priority;

import usertrigger.PermissionCompat;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the requests run by the legacy MMI manager (MmiManager mode 0, "LorvevelMmiMgr").
 * prepareRequest queues the Commands and stores each under tag; the scheduler takes one per
 * getData call. A reply counts when it matches expectedId and expectedSeq, or for a relay request
 * (isRelay) when the frame carried inside the 3329 relay matches relayExpectedId and
 * relayExpectedSeq. onResponse then gets the inner frame.
 */
public abstract class BaseRequest implements TxData {
    /**
     * Side of the agent, kept across requests for the key action stages.
     */
    public static boolean isAgentRight = false;

    public final MmiManager manager;
    public final MmiListenerManager listenerManager;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public String tag = "LorvevelMmiStage";

    public int expectedId = 0;
    public byte expectedSeq = (byte) 0x5B;
    public int relayExpectedId = 0;
    public byte relayExpectedSeq = (byte) 0x5B;
    public boolean isRelay = false;

    // A failure of this request stops the queued ones after it.
    public boolean stopOnFail = false;
    public int retryLimit = 0;
    public int retryCount = 0;

    public volatile boolean isRespSuccess;
    public byte statusCode = -1;
    public boolean awaitingResponse = false;

    public int queueSize = 0;
    public final ConcurrentLinkedQueue mQueue;
    public final LinkedHashMap mPending;
    public final Priority priority = Priority.High;

    public BaseRequest(MmiManager manager) {
        this.manager = manager;
        this.listenerManager = (MmiListenerManager) manager.listenerRegistry;
        mQueue = new ConcurrentLinkedQueue();
        mPending = new LinkedHashMap();
        // Logs and the pending map carry the concrete subclass name until a caller sets tag.
        tag = getClass().getSimpleName();
    }

    public abstract void prepareRequest();

    public abstract void onResponse(int id, byte[] response, byte status, int type);

    /**
     * A direct request takes the reply with its own id and type. A relay request takes any frame
     * whose inner frame, from byte 8, carries relayExpectedId and relayExpectedSeq.
     */
    public boolean isExpectedResponse(int id, int type, byte[] packet) {
        try {
            if (isRelay) {
                if (packet.length < 9) {
                    return false;
                }
                byte[] inner = java.util.Arrays.copyOfRange(packet, 8, packet.length);
                return inner[1] == relayExpectedSeq && PermissionCompat.readMagic(inner) == relayExpectedId;
            }
            return type == expectedSeq && id == expectedId;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    /**
     * Reads the status (byte 8 for ids 2304 and 2305, byte 6 otherwise; for a relay, from the
     * inner frame) and hands the reply to onResponse. statusCode as onResponse leaves it decides
     * isRespSuccess.
     */
    public final void handleResponse(int id, byte[] packet, byte type) {
        LogHelper.logBytes(packet, "", new StringBuilder("Rx packet: "), logger, tag);
        isRespSuccess = false;
        if (isRelay) {
            packet = java.util.Arrays.copyOfRange(packet, 8, packet.length);
            type = packet[1];
            id = PermissionCompat.readMagic(packet);
            statusCode = PermissionCompat.readStatus(id, packet);
        } else if (id == 2304 || id == 2305) {
            statusCode = packet[8];
        } else {
            // 0x0D00 has no status byte: its (type, id) pairs start at 6
            statusCode = id == 3328 ? 0 : packet[6];
        }

        onResponse(id, packet, statusCode, type);

        isRespSuccess = statusCode == 0;
        LogHelper.logWithByte(new StringBuilder("mStatusCode ="), statusCode, logger, tag);
        LogHelper.logWithBoolean(new StringBuilder("mIsRespSuccess ="), isRespSuccess, logger, tag);
    }

    public final Command buildCommand(byte[] payload) {
        return new Command(payload, (byte) 90, expectedId);
    }

    /**
     * Wraps command in a relay to the partner the manager found (GetAvaDst), or to the default
     * (0x06, 0xFF) when none is known.
     */
    public final CommandPacket toPacket(Command command) {
        BytePair partner = (BytePair) manager.currentStage;
        if (partner != null) {
            return new CommandPacket(partner, command);
        }
        BytePair defaultPartner = new BytePair();
        defaultPartner.first = 6;
        defaultPartner.second = -1;
        return new CommandPacket(defaultPartner, command);
    }

    /**
     * Builds the queue and hands this request to the scheduler: four times when two or more
     * commands are queued, so they can leave back to back.
     */
    public final void start() {
        prepareRequest();
        int size = mQueue.size();
        queueSize = size;
        logger.d(tag, "mInitQueueSize: " + size);
        if (size != 0) {
            if (size >= 2) {
                logger.d(tag, " PrePollSize = " + 4);
                for (int i = 0; i < 4; i++) {
                    sendToScheduler();
                }
            } else {
                sendToScheduler();
            }
        }
    }

    public final void sendToScheduler() {
        logger.d(tag, "pollCmdQueue: sendToScheduler");
        manager.transport.submit(this);
    }

    public final boolean retry() {
        boolean retry = ++retryCount <= retryLimit;
        if (retry) {
            if (mQueue.isEmpty()) {
                prepareRequest();
            }
            logger.d(tag, "start to retry");
            new Handler(Looper.getMainLooper()).post(new DelayedStateAction(11, this));
        }
        return retry;
    }

    @Override
    public final byte[] getData() {
        logger.d(tag, "getData()");
        Command cmd = (Command) mQueue.poll();
        if (cmd == null) {
            logger.d(tag, "getData(): cmd is null");
            return null;
        }
        if (cmd.isLegacy()) {
            awaitingResponse = true;
            // start the manager's response timer; the legacy manager keeps the task in stageLock
            MmiManager manager = this.manager;
            synchronized (manager.rspTimerLock) {
                manager.logger.d("LorvevelMmiMgr", "startRspTimer()");
                manager.stopRspTimer();
                manager.rspTimer = new Timer();
                ScheduleTimeoutTask task = new ScheduleTimeoutTask(3, manager);
                manager.stageLock = task;
                manager.rspTimer.schedule(task, manager.rspTimeout);
                manager.logger.d("LorvevelMmiMgr", "Rsp Timer started with timeout(ms): " + manager.rspTimeout);
            }
        }
        return cmd.toBytes((byte) 0);
    }

    @Override
    public final Priority getPriority() {
        return priority;
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelMMI";
    }
}
