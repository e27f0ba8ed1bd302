package app.mmi.stage;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TxData;

import usertrigger.PermissionCompat;

import action.DelayedStateAction;

import priority.Priority;

import com.lorvevel.liblogger.LorvevelLogger;

import listener.Mmi158xListenerMgr;

import packet.CommandPacket;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Abstract base for 158x MMI command stages.
 * Handles command queue, packet wrapping, retry logic,
 * and scheduler integration. Subclasses override
 * {@link #buildCommands()} and {@link #handleResp}.
 *
 * Implements {@link TxData} so it can be handed
 * to the DeviceLink scheduler.
 */
public abstract class MmiStage implements TxData {

    // ======================== Fields ===================== //

    public final LorvevelMmiConnector       mmiManager;

    public String                         logTag                  = "AirohaMmiStage158x";
    public final LorvevelLogger             logger                  = LorvevelLogger.getInstance();
    public final Mmi158xListenerMgr       keyMapManager           = Mmi158xListenerMgr.getInstance();

    public final ConcurrentLinkedQueue    cmdQueue;
    public final LinkedHashMap            cmdByName;

    public volatile boolean               respSuccess;
    public int                            retryCount              = 0;
    public byte                           statusCode              = -1;
    public int                            expectedCmdId           = 0;
    public byte                           expectedSubId           = 91;
    public int                            initQueueSize           = 0;
    public final Priority                 priority                = Priority.High;
    public boolean                        timerStarted            = false;
    public boolean                        isRelay                 = false;
    public int                            expectedMagic           = 3329;
    public byte                           expectedFlag            = 93;

    /**
     * Shared across all MmiStage instances; copied into
     * the key-map codec before it encodes or decodes.
     */
    public static boolean                 relayEnabled            = false;

    // ======================= Constructor ================= //

    public MmiStage(LorvevelMmiConnector mgr) {
        this.mmiManager      = mgr;
        this.cmdQueue        = new ConcurrentLinkedQueue() ;
        this.cmdByName       = new LinkedHashMap() ;
        // 0x5B is 91, the same value the field initializer already gives.
        this.expectedSubId   = 0x5B;
        // This name also keys cmdByName, so each stage stores one command under its class name,
        // and a second put with the same key replaces the first.
        this.logTag          = this.getClass().getSimpleName();
    }

    // ================= Packet Building ================== //

    /**
     * Wraps a Command in a packet for the manager's
     * current target, or a default one when none is set.
     * Call this from buildCommands() in subclasses.
     */
    public final CommandPacket wrapCommand(Command command) {
        BytePair addr = (BytePair) mmiManager.listener;
        if (addr != null) {
            return new CommandPacket(addr, command);
        }
        BytePair defaultAddr = new BytePair();
        defaultAddr.first = 6;
        defaultAddr.second = -1;
        return new CommandPacket(defaultAddr, command);
    }

    // ================= Init / Build ================== //

    /**
     * Builds the command queue. Must be implemented by
     * subclasses and register commands by name so they
     * can be retrieved in {@link #handleResp}.
     */
    public abstract void buildCommands();

    /**
     * Builds the command queue and submits the first
     * commands to the scheduler.
     */
    public final void initQueue() {
        // buildCommands must run first, since initQueueSize records how many commands it queued.
        buildCommands();
        initQueueSize = cmdQueue.size();

        logger.d(logTag, "mInitQueueSize: " + initQueueSize);

        if (cmdQueue.size() != 0) {
            // Each submit makes the scheduler call getData() once, which takes one command. With
            // two or more queued, four submits go out whatever the size: for 3 commands the fourth
            // getData() finds the queue empty and returns null; for 6, two stay queued.
            if (cmdQueue.size() >= 2) {
                logger.d(logTag, " PrePollSize = 4");
                for (int i = 0; i < 4; i++) {
                    pollCmdQueue();
                }
            } else {
                pollCmdQueue();
            }
        }
    }

    /**
     * Hands this stage to the connector's scheduler,
     * which fetches the next command via {@link #getData()}.
     */
    public final void pollCmdQueue() {
        logger.d(logTag, "pollCmdQueue: sendToScheduler");

        DeviceLink connector =
                (DeviceLink) mmiManager.connector;
        // Submits the stage itself, not a command; which command goes out is decided when
        // getData() polls.
        connector.submit(this);
    }

    // ================= TxData contract ================= //

    @Override
    public final String getLockerKey() {
        // Every 158x stage shares this key.
        return "AirohaMMI158x";
    }

    @Override
    public final byte[] getData() {
        logger.d(logTag, "getData()");
        // poll removes the command, so each is sent at most once per build; an empty queue yields
        // null.
        Command command =
                (Command) cmdQueue.poll();
        if (command == null) {
            logger.d(logTag, "getData(): cmd is null");
            return null;
        }

        // start the response timer when the command asks for it
        if (command.isLegacy()) {
            // The first tryLock returns at once; if it fails, the second waits up to 3000 ms. If
            // neither gets the lock, no timer is started for this command.
            timerStarted = true;
            LorvevelMmiConnector manager = mmiManager;
            ReentrantLock lock =
                    (ReentrantLock) manager.timerLock;
            LorvevelLogger managerLogger = manager.logger;
            managerLogger.d("AirohaMmiMgr158x", "startRspTimer()");
            try {
                if (lock.tryLock()
                        || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    // Cancels any earlier timer so only one timeout task is pending; the new task
                    // fires after the connector's connectionState in ms.
                    manager.stopRspTimer();
                    manager.rspTimer = new Timer();
                    ScheduleTimeoutTask timeoutTask =
                            new ScheduleTimeoutTask(6, manager);
                    manager.rspTimerTask = timeoutTask;
                    ((Timer) manager.rspTimer).schedule(
                            timeoutTask, manager.connectionState);
                    managerLogger.d("AirohaMmiMgr158x",
                            "Rsp Timer started with timeout(ms): "
                                    + manager.connectionState);
                }
            } catch (Exception e) {
                managerLogger.e(e);
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }

        // The command is serialized with a zero argument whether or not the timer started.
        return command.toBytes((byte) 0);
    }

    @Override
    public final Priority getPriority() {
        return this.priority;
    }

    // ================= Response Handling ================= //

    /**
     * Called by the connector when a response packet
     * arrives. Extracts cmd/subId fields, reads the status
     * and delegates to {@link #handleResp}.
     */
    public final void onRxPacket(
            int command, byte[] packetData, int fieldD) {
        // The first filter uses the outer command id and sub id; for relay stages the inner flag
        // and magic are checked again after stripping.
        LogHelper.logBytes(packetData, "",
                new StringBuilder("Rx packet: "),
                logger, logTag);

        // check if this response belongs to this stage
        if (command != expectedCmdId ||
            fieldD != expectedSubId) {
            return;
        }

        // resp received — clear success flag
        respSuccess = false;

        // strip the 8-byte header from a relay response
        if (isRelay) {
            // A 20-byte relay packet leaves 12 inner bytes, and byte 1 of those is compared with
            // expectedFlag; fewer than 2 inner bytes makes the index throw.
            packetData = java.util.Arrays.copyOfRange(
                    packetData, 8, packetData.length);
            fieldD = packetData[0x01];
            command =
                    PermissionCompat.readMagic(packetData);

            if (fieldD  != expectedFlag ||
                    command   != expectedMagic) {
                return;
            }
            // For relay, the status comes from readStatus on the inner bytes, not from a fixed
            // offset.
            statusCode =
                    PermissionCompat.readStatus(
                            command, packetData);
        } else {
            // 0x0900/0x0901 responses carry the status at offset 8
            if (command == 0x0900 || command == 0x0901) {
                statusCode = (byte) (packetData[8] & 0xFF);
            } else {
                // All other ids carry the status at offset 6.
                statusCode = (byte) (packetData[6] & 0xFF);
            }
        }

        // handleResp may reassign statusCode, and whatever it holds afterwards decides respSuccess
        // below, overriding any respSuccess set inside handleResp.
        handleResp(
                command, packetData, statusCode, fieldD);

        // deal with status after response
        if (statusCode == 0x00) {
            respSuccess = true;
        } else {
            respSuccess = false;
        }

        LogHelper.logInt(
                new StringBuilder("mStatusCode ="),
                statusCode, logger, logTag);
        LogHelper.logBoolean(
                new StringBuilder("mIsRespSuccess ="),
                respSuccess, logger, logTag);
    }

    /**
     * Processes the response for this stage. Subclasses
     * retrieve the original command by name and update
     * its state, then call keyMapManager updates.
     */
    public abstract void handleResp(
            int cmdId, byte[] resp,
            byte status, int subId);

    /**
     * Returns {@code true} if the given packet matches
     * the response this stage is waiting for.
     */
    public final boolean isResponseMatch(
            int cmdId, int subId, byte[] rx) {
        try {
            if (isRelay) {
                // A relay packet needs more than its 8-byte header; any exception from a short
                // inner array is caught and yields false.
                if (rx.length < 9) {
                    return false;
                }
                byte[] inner = java.util.Arrays.copyOfRange(
                        rx, 8, rx.length);
                byte flag = inner[0x01];
                int  m    =
                        PermissionCompat.readMagic(inner);
                return flag == expectedFlag
                        && m   == expectedMagic;
            }

            // Non-relay matching compares only ids; the packet bytes are not read.
            return subId == expectedSubId
                    && cmdId == expectedCmdId;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    // =================== Retry ========================== //

    /**
     * Retries the current stage after a failure. Rebuilds
     * the queue if it is empty and posts a retry action
     * to the main thread. Returns {@code true} if a retry
     * was posted.
     */
    public final boolean retry() {
        retryCount++;
        if (retryCount <= 0) {
            // Rebuilds only when the queue is empty, so queued commands are not duplicated; a
            // rebuild replaces the entry in cmdByName.
            if (cmdQueue.isEmpty()) {
                buildCommands();
            }
            logger.d(logTag, "start to retry");
            // The retry action runs on the main thread through a new Handler.
            new Handler(Looper.getMainLooper()).post(
                    new DelayedStateAction (15, this));
            return true;
        }
        return false;
    }
}
