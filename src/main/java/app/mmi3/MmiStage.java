/*
 * Base class for one stage of a command exchange. A subclass fills the shared command queue in
 * prepareQueue. prefetch then submits the stage to the manager's transport, and each getData call
 * takes one queued command and encodes it, starting the manager's response timer for legacy
 * commands. Incoming packets reach handleResponse, which accepts only those matching expectedId
 * and expectedSeq, extracts a status byte, passes it to onResponse and records success when that
 * byte is zero. retry refills an empty queue and posts a delayed action on the main looper.
 */
package app.mmi3;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TxData;

import action.DelayedStateAction;

import priority.Priority;

import listener.ListenerRegistry;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MmiStage implements TxData {
    public String tag = "AirohaMmiStage1568";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final ListenerRegistry scheduler = ListenerRegistry.getInstance();
    public final MmiManager manager;
    /**
     * Incremented by each retry call; retry goes ahead only while the incremented value is at most
     * zero.
     */
    public int retryCount = 0;

    public MmiStage(MmiManager manager) {
        this.manager = manager;
        queue = new ConcurrentLinkedQueue<>();
        commandMap = new LinkedHashMap<>();
        expectedSeq = (byte) (0x5b);
        tag = getClass().getSimpleName();
    }

    public final boolean retry() {
        // Starting from 0, the first call raises the count to 1 and returns false, so retrying
        // needs retryCount to have been set negative beforehand.
        boolean retry = ++retryCount <= 0;

        if (retry) {
            ConcurrentLinkedQueue queue = this.queue;
            // An exhausted queue is rebuilt before the delayed action is posted, so the retry has
            // commands to send.
            if (queue.isEmpty()) {
                prepareQueue();
            }
            logger.d(this.tag, "start to retry");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DelayedStateAction(12, this));
        }
        return retry;
    }

    public byte mnotifyCode = -1;
    public volatile boolean respSuccess;

    public abstract void prepareQueue();

    public final void handleResponse(int respCmd, byte[] payload, int packetType) {
        LogHelper.logHex(payload, "", new StringBuilder("Rx packet: "), logger, tag);
        // Packets whose command id or type differ from the expected pair are logged and otherwise
        // ignored; expectedSeq 0x5b compares as 91 against the int packetType.
        if (respCmd == this.expectedId && packetType == this.expectedSeq) {
            // Cleared first so that anything reading it during onResponse sees the response as not
            // yet successful.
            respSuccess = false;

            // Commands 2304 and 2305 carry their status at payload offset 8, all others at offset
            // 6; a payload shorter than that throws ArrayIndexOutOfBoundsException.
            switch (respCmd) {
                case 2304:
                case 2305:
                    mnotifyCode = payload[8];
                    break;
                default:
                    mnotifyCode = payload[6];
                    break;
            }

            onResponse(respCmd, payload, mnotifyCode, packetType);

            // Only a zero status counts as success: 0 gives true, while 1 or -1 gives false.
            respSuccess = mnotifyCode == 0;

            {
                LorvevelLogger logger = this.logger;
                String tag = this.tag;
                LogHelper.logWithByte(new StringBuilder("mStatusCode ="), this.mnotifyCode, logger, tag);
                LogHelper.logWithBoolean(new StringBuilder("mIsRespSuccess ="), this.respSuccess, logger, tag);
            }
        }
    }

    public abstract void onResponse(int respCmd, byte[] payload, byte statusCode, int packetType);

    public int expectedId = 0x0000;
    public byte expectedSeq = (byte) (0x5b);

    //------------------------------------------------------------------------------
    // scheduler
    //------------------------------------------------------------------------------

    public int queueSize = 0;
    public final ConcurrentLinkedQueue queue;
    public final LinkedHashMap<String, Command> commandMap;
    public final Priority priority = Priority.High;

    public final void sendToScheduler() {
        logger.d(tag, "pollCmdQueue: sendToScheduler");

        manager.transport.submit(this);

    }

    /**
     * Builds the queue, then submits nothing for an empty queue, once for a single command, and
     * exactly four times for two or more commands, whatever the exact count.
     */
    public final void prefetch() {
        prepareQueue();
        ConcurrentLinkedQueue queue = this.queue;
        int size = queue.size();
        // Keeps the initial count, since the queue itself shrinks as getData polls it.
        this.queueSize = size;
        logger.d(this.tag, "mInitQueueSize: " + size);
        if (queue.size() != 0) {

            if (queue.size() >= 2) {
                logger.d(this.tag, " PrePollSize = " + 4);
                for (int i = 0; i < 4; i++) {
                    sendToScheduler();
                }
            } else {
                sendToScheduler();
            }
        }
    }

    public boolean awaitingResponse = false;

    @Override
    public final byte[] getData() {
        logger.d(tag, "getData()");

        // Each call consumes at most one command; an empty queue yields null.
        Command cmd = (Command) queue.poll();
        byte[] bytes = null;
        if (cmd != null) {
            // legacy
            if (cmd.isLegacy()) {
                awaitingResponse = true;
                // start the manager's response timer
                MmiManager manager = this.manager;
                ReentrantLock lock = (ReentrantLock) manager.rspTimerLock;
                LorvevelLogger managerLogger = manager.logger;
                managerLogger.d("AirohaMmiMgr1568", "startRspTimer()");
                try {
                    // Tries the lock at once, then waits up to 3000 ms; if both fail, the timer is
                    // left as it was and the command is still encoded and returned.
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // Any running timer is stopped before a new Timer schedules
                        // ScheduleTimeoutTask after rspTimeout milliseconds, so only the latest
                        // legacy command is timed.
                        manager.stopRspTimer();
                        manager.rspTimer = new Timer();
                        ScheduleTimeoutTask task = new ScheduleTimeoutTask(5, manager);
                        manager.rspTimerTask = task;
                        manager.rspTimer.schedule(task, manager.rspTimeout);
                        managerLogger.d("AirohaMmiMgr1568", "Rsp Timer started with timeout(ms): " + manager.rspTimeout);
                    }
                } catch (Exception e) {
                    managerLogger.e(e);
                } finally {
                    // Unlocks only when the lock was acquired, since a failed or interrupted
                    // tryLock leaves it unheld.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            }
            // Encoded with flags 0 here, unlike encode, which honours useFlags.
            bytes = cmd.toBytes((byte) 0);
        } else {
            logger.d(tag, "getData(): cmd is null");
        }
        return bytes;
    }

    @Override
    public final Priority getPriority() {
        return priority;
    }

    @Override
    public final String getLockerKey() {
        return "AirohaMMI1568";
    }

}
