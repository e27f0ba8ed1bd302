package app.mmi;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListenerManager;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TxData;

import usertrigger.PermissionCompat;

import priority.Priority;

import packet.CommandPacket;

import util.ByteUtils;

import com.lorvevel.liblogger.LorvevelLogger;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the MMI stages the connector's MMI manager role (variant 0) runs one at a time.
 * A subclass queues its commands in buildRequest and reads the reply in onResponse; start hands
 * the stage to the link, which takes one command per getData call.
 * <p>
 * A reply counts when it carries commandId and messageType. For a relay stage (relay set) that is
 * the 0x0D01 wrapper, and the wrapped reply inside must carry responseCommandId and responseType.
 */
public abstract class MmiStage implements TxData {

    public final LorvevelMmiConnector connector;

    public String name = "LorvevelMmiStage";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final MmiListenerManager listenerManager = MmiListenerManager.getInstance();

    public final ConcurrentLinkedQueue queue;
    public final LinkedHashMap commandMap;

    /**
     * Set after each matching reply from resultIndex: true only when it is 0 once onResponse has
     * run.
     */
    public volatile boolean done;
    /**
     * The reply's status byte; onResponse may overwrite it (0 success, -1 failure).
     */
    public byte resultIndex = -1;
    public int retryCount = 0;
    public int retryLimit = 0;
    public int initQueueSize = 0;

    public int commandId = 0;
    public byte messageType = 91;
    public int responseCommandId = 0;
    public byte responseType = 91;
    public boolean relay = false;
    /**
     * A failed reply stops the connector's whole queue, as it does for an initialized connector.
     */
    public boolean requiresAck = false;
    public boolean awaitingResponse = false;
    public final Priority priority = Priority.High;

    /**
     * Shared by all stages: whether the agent is the right earbud, as the last agent channel
     * check reported. The key map builders copy it before they encode or decode.
     */
    public static boolean partnerMode = false;

    public MmiStage(LorvevelMmiConnector connector) {
        this.connector = connector;
        this.queue = new ConcurrentLinkedQueue();
        this.commandMap = new LinkedHashMap();
        // Logs carry the concrete subclass name, and the controls match OnRespSuccess on it.
        this.name = getClass().getSimpleName();
    }

    /**
     * Queues this stage's commands, storing each in commandMap under name.
     */
    public abstract void buildRequest();

    /**
     * Reads a matching reply. For a relay stage packet is the wrapped reply, without the 8-byte
     * wrapper header.
     */
    public abstract void onResponse(int raceId, byte[] packet, byte status, int raceType);

    // ================= Packet building ================== //

    /**
     * Wraps command in the 0x0D01 relay to the partner found by the last 0x0D00 reply, or to the
     * default partner when none is known.
     */
    public final CommandPacket wrap(Command command) {
        BytePair partner = (BytePair) connector.listener;
        if (partner != null) {
            return new CommandPacket(partner, command);
        }
        BytePair defaultPartner = new BytePair();
        defaultPartner.first = 6;
        defaultPartner.second = -1;
        return new CommandPacket(defaultPartner, command);
    }

    /**
     * An NV key read (0x0A00) of up to 1000 bytes from the key in keyBytes; the stage then waits
     * for its 0x5B reply.
     */
    public final Command buildCommand(byte[] keyBytes) {
        commandId = 2560;
        messageType = 91;
        byte[] sizeBytes = ByteUtils.shortToBytes((short) 1000);
        return new Command(new byte[]{keyBytes[0], keyBytes[1], sizeBytes[0], sizeBytes[1]}, (byte) 90, 2560);
    }

    // ================= Scheduling ================== //

    /**
     * Builds the commands and submits the stage. With two or more commands it is submitted four
     * times, so up to four frames leave without waiting for replies.
     */
    public final void start() {
        buildRequest();
        initQueueSize = queue.size();
        logger.d(name, "mInitQueueSize: " + initQueueSize);
        if (queue.size() != 0) {
            if (queue.size() >= 2) {
                logger.d(name, " PrePollSize = 4");
                for (int i = 0; i < 4; i++) {
                    sendToScheduler();
                }
            } else {
                sendToScheduler();
            }
        }
    }

    public final void sendToScheduler() {
        logger.d(name, "pollCmdQueue: sendToScheduler");
        ((DeviceLink) connector.connector).submit(this);
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelMMI";
    }

    @Override
    public final Priority getPriority() {
        return priority;
    }

    /**
     * Takes the next command. One that expects a reply starts the connector's response timer,
     * whose timeout in ms is the connector's connectionState.
     */
    @Override
    public final byte[] getData() {
        logger.d(name, "getData()");
        Command command = (Command) queue.poll();
        if (command == null) {
            logger.d(name, "getData(): cmd is null");
            return null;
        }
        if (command.isLegacy()) {
            awaitingResponse = true;
            LorvevelMmiConnector manager = connector;
            ReentrantLock lock = (ReentrantLock) manager.timerLock;
            LorvevelLogger managerLogger = manager.logger;
            managerLogger.d("LorvevelMmiMgr", "startRspTimer()");
            try {
                if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    manager.stopRspTimer();
                    Timer timer = new Timer();
                    manager.rspTimer = timer;
                    ScheduleTimeoutTask timeoutTask = new ScheduleTimeoutTask(1, manager);
                    manager.rspTimerTask = timeoutTask;
                    timer.schedule(timeoutTask, manager.connectionState);
                    managerLogger.d("LorvevelMmiMgr", "Rsp Timer started with timeout(ms): " + manager.connectionState);
                }
            } catch (Exception e) {
                managerLogger.e(e);
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
        return command.toBytes((byte) 0);
    }

    // ================= Response handling ================== //

    public final boolean matchesResponse(int raceId, int raceType, byte[] packet) {
        try {
            if (relay) {
                if (packet.length < 9) {
                    return false;
                }
                byte[] inner = Arrays.copyOfRange(packet, 8, packet.length);
                return inner[1] == responseType && PermissionCompat.readMagic(inner) == responseCommandId;
            }
            return raceType == messageType && raceId == commandId;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    /**
     * Reads the status (byte 8 for 0x0900/0x0901, else byte 6; a relay reply's from the wrapped
     * reply), lets onResponse read the reply, then sets done from resultIndex.
     */
    public final void handleResponse(int raceId, byte[] packet, int raceType) {
        LogHelper.logHex(packet, "", new StringBuilder("Rx packet: "), logger, name);
        if (raceId != commandId || raceType != messageType) {
            return;
        }
        done = false;
        if (relay) {
            packet = Arrays.copyOfRange(packet, 8, packet.length);
            raceType = packet[1];
            raceId = PermissionCompat.readMagic(packet);
            if (raceType != responseType || raceId != responseCommandId) {
                return;
            }
            resultIndex = PermissionCompat.readStatus(raceId, packet);
        } else if (raceId == 2304 || raceId == 2305) {
            resultIndex = packet[8];
        } else {
            // 0x0D00 has no status byte: its (type, id) pairs start at 6
            resultIndex = raceId == 3328 ? 0 : packet[6];
        }
        onResponse(raceId, packet, resultIndex, raceType);
        done = resultIndex == 0;
        LogHelper.logInt(new StringBuilder("mStatusCode ="), resultIndex, logger, name);
        LogHelper.logBoolean(new StringBuilder("mIsRespSuccess ="), done, logger, name);
    }

    /**
     * After a failed reply or a timeout: sends the stage again while retryCount stays within
     * retryLimit, rebuilding its commands when none are left. Returns whether it did.
     */
    public final boolean retry() {
        retryCount++;
        if (retryCount <= retryLimit) {
            if (queue.isEmpty()) {
                buildRequest();
            }
            logger.d(name, "start to retry");
            new Handler(Looper.getMainLooper()).post(this::sendToScheduler);
            return true;
        }
        return false;
    }
}
