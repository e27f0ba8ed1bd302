package base;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.gartevik.TxData;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.protocol.SendState;
import constants.CommandAction;
import constants.ErrorCode;
import logging.LogHelper;
import lorvevel.fota.FotaListenerRegistry;
import lorvevel.fota.LorvevelFotaListener;
import lorvevel.fota.LorvevelFotaManager;
import packet.CommandPacket;
import partition.PartitionEntry;
import priority.Priority;
import stage.SkipType;
import util.ByteUtils;

/**
 * One step of a 1562 FOTA. enqueueRequest fills queue with the Commands of the step (and commands
 * with the ones whose replies it keeps, by key); start sends them, at most retryLimit awaiting a
 * reply at a time, and finishStage sends on as replies come in. A reply counts when its type is
 * flags and its race id is code; a relayed step (relay) sends through the partner relay (0x0D01)
 * and also matches the inner frame to relayFlags and relayCode. The step is completed once every
 * kept command has succeeded.
 */
public abstract class FotaCommand implements TxData {
    /**
     * The flash is written and read in sectors of this size.
     */
    public static final int sectorSize = 4096;

    /**
     * Partition table of the last partition query. Shared by all steps, so the query must run
     * before the steps that serialize it.
     */
    public static PartitionEntry[] partitions = new PartitionEntry[0];
    /**
     * Image read by the stream compare of each role (0 agent, 1 partner), and which of its sectors
     * still differ from the flash.
     */
    public static final byte[][] images = new byte[2][];
    public static final boolean[][] dirtySectors = new boolean[2][];

    public static int commandIndex = 0;
    public static int sentCmdCount = 0;
    public static boolean sendPending = false;
    public static boolean delayedCommandEnabled = true;
    public static int delayedCmdDelayMs = 200;
    public static int retryLimit = 4;
    /**
     * Per role: the commands of the erase stage and of the verify stage, which weigh the two in
     * the progress.
     */
    public static final int[] stageTotals = new int[2];
    public static final int[] stageOffsets = new int[2];
    public static boolean isDoingCommit = false;

    public String name = getClass().getSimpleName();
    public int code;
    public int flags = 91;
    public int relayCode;
    public int relayFlags = 91;
    public boolean relay = false;
    public CommandAction action = CommandAction.None;
    public int timeoutMs = 6000;

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final LorvevelFotaManager fota;
    public final FotaListenerRegistry<LorvevelFotaListener> listenerManager;
    public final ConcurrentLinkedQueue<Command> queue = new ConcurrentLinkedQueue<>();
    public final LinkedHashMap<String, Command> commands = new LinkedHashMap<>();

    public volatile boolean awaitingResponse = false;
    public volatile boolean stopped = false;
    public boolean completed = false;
    public boolean committed = false;
    public ErrorCode errorCode;
    public FotaStatus permission;
    public int result = -1;
    public int progressValue = 0;
    public int progressMax = 0;
    public SkipType skipType = SkipType.None;
    public final HashMap<SkipType, LinkedList<FotaCommand>> skipStageMap = new HashMap<>();
    // Submissions the scheduler has not yet asked for data.
    private int submitted = 0;

    public FotaCommand(LorvevelFotaManager fota) {
        this.fota = fota;
        this.listenerManager = fota.callbacks;
    }

    /**
     * Queues the Commands of this step.
     */
    public abstract void enqueueRequest();

    public void start() {
        commandIndex++;
        logger.d(name, "start: commandIndex= " + commandIndex);
        stopped = false;
        completed = false;
        awaitingResponse = false;
        queue.clear();
        commands.clear();
        enqueueRequest();
        if (committed) {
            isDoingCommit = true;
        }
        progressValue = 0;
        progressMax = queue.size();
        finishStage();
    }

    /**
     * Sends the next queued commands, as many as retryLimit leaves room for.
     */
    public void finishStage() {
        synchronized (this) {
            while (!stopped && submitted < queue.size() && sentCmdCount + submitted < retryLimit) {
                submitted++;
                fota.transport.submit(this);
            }
        }
    }

    public void cancelStage() {
        logger.d(name, "cancelStage");
        synchronized (this) {
            stopped = true;
            awaitingResponse = false;
            submitted = 0;
            queue.clear();
        }
        sentCmdCount = 0;
    }

    public final void addToGroup(SkipType group, FotaCommand stage) {
        LinkedList<FotaCommand> stages = skipStageMap.get(group);
        if (stages == null) {
            stages = new LinkedList<>();
            skipStageMap.put(group, stages);
        }
        stages.add(stage);
    }

    public boolean isExpected(byte type, int raceId, byte[] packet) {
        if (type != flags || raceId != code) {
            return false;
        }
        if (!relay) {
            return true;
        }
        // the partner's frame starts at byte 8 of the relay frame
        return packet.length >= 14 && packet[9] == (byte) relayFlags && ByteUtils.bytesToInt(packet[13], packet[12]) == relayCode;
    }

    /**
     * Hands a matching reply (the partner's frame for a relayed step) to the step. Returns the
     * status byte, or -4 when the step no longer waits for it.
     */
    public byte handleResponse(int raceId, byte type, byte[] packet) {
        if (completed || stopped) {
            return -4;
        }
        byte[] payload = relay ? Arrays.copyOfRange(packet, 8, packet.length) : packet;
        byte status = payload.length > 6 ? payload[6] : (byte) 0xFF;
        SendState state = handleResponse(payload, status, type);
        if (state == SendState.NotSend) {
            return -4;
        }
        if (progressValue < progressMax) {
            progressValue++;
        }
        if (state == SendState.Error && errorCode == null) {
            errorCode = ErrorCode.ERROR_STATUS;
        }
        if (queue.isEmpty() && allSucceeded()) {
            completed = true;
        }
        if (completed || errorCode != null) {
            awaitingResponse = false;
        }
        return status;
    }

    /**
     * The reply to this step's commands; by default the whole step succeeds or fails by the
     * status.
     */
    public SendState handleResponse(byte[] payload, byte status, int raceType) {
        return complete(status);
    }

    public final SendState complete(byte status) {
        SendState state = status == 0 ? SendState.Success : SendState.Error;
        Command command = commands.get(name);
        if (command != null) {
            command.state = state;
        }
        result = status;
        return state;
    }

    public final boolean allSucceeded() {
        for (Command command : commands.values()) {
            if (command.state != SendState.Success) {
                return false;
            }
        }
        return true;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isErrorOccurred() {
        return errorCode != null;
    }

    /**
     * Wraps a command for the partner, through the relay destination of the last partner query.
     */
    public final CommandPacket toPacket(Command command) {
        BytePair dst = fota.fotaStorage;
        if (dst == null) {
            dst = new BytePair();
            dst.first = 0x06;
            dst.second = (byte) 0xFF;
        }
        return new CommandPacket(dst, command);
    }

    public final Command createCommand(byte[] payload) {
        return new Command(payload, (byte) 0x5A, code);
    }

    /**
     * Addresses the step to an earbud: the agent directly, the partner (role 1) through the relay.
     */
    public final void setRole(int role, int raceId, int raceType) {
        if (role == 0) {
            code = raceId;
            flags = raceType;
        } else {
            code = 3329;
            flags = 93;
            relayCode = raceId;
            relayFlags = raceType;
            relay = true;
        }
    }

    /**
     * Queues a command, wrapped for the partner in a relayed step, and keeps it under key.
     */
    public final void offer(String key, Command command) {
        Command sent = relay ? toPacket(command) : command;
        queue.offer(sent);
        commands.put(key, sent);
    }

    /**
     * Start address of the first partition of the last query, 0 without one.
     */
    public static int partitionStart() {
        return partitions.length > 0 ? ByteUtils.bytesToInt(partitions[0].startAddr) : 0;
    }

    public static int sectorCount(int role) {
        byte[] image = images[role];
        return image == null ? 0 : (image.length + sectorSize - 1) / sectorSize;
    }

    /**
     * One sector of a role's image; the last one is filled up with 0xFF, as the erased flash.
     */
    public static byte[] sector(int role, int index) {
        byte[] data = new byte[sectorSize];
        Arrays.fill(data, (byte) 0xFF);
        byte[] image = images[role];
        int offset = index * sectorSize;
        System.arraycopy(image, offset, data, 0, Math.min(sectorSize, image.length - offset));
        return data;
    }

    /**
     * Hash request (0x0431): role (0, the earbud the frame reaches), storage, address and length,
     * both little-endian. The reply repeats them (storage at 7, role at 8, address from 9, length
     * from 13) and carries the SHA-256 of the range from byte 17.
     */
    public static Command hashCommand(int address, int length) {
        byte[] payload = new byte[10];
        System.arraycopy(ByteUtils.intToBytes(address), 0, payload, 2, 4);
        System.arraycopy(ByteUtils.intToBytes(length), 0, payload, 6, 4);
        return new Command(payload, (byte) 0x5A, 1073);
    }

    /**
     * Key of a flash reply: the address it echoes from offset, as hex.
     */
    public static String addressKey(byte[] payload, int offset) {
        return payload.length >= offset + 4 ? ByteUtils.bytesToHex("", Arrays.copyOfRange(payload, offset, offset + 4)) : "";
    }

    public static String addressKey(int address) {
        return ByteUtils.bytesToHex("", ByteUtils.intToBytes(address));
    }

    /**
     * The digest a hash reply carries, null when it is too short.
     */
    public static byte[] digestOf(byte[] payload) {
        return payload.length >= 49 ? Arrays.copyOfRange(payload, 17, 49) : null;
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelFOTA";
    }

    @Override
    public final Priority getPriority() {
        return Priority.High;
    }

    @Override
    public final byte[] getData() {
        Command command;
        synchronized (this) {
            if (submitted > 0) {
                submitted--;
            }
            command = queue.poll();
        }
        if (command == null) {
            logger.d(name, "getData(): cmd is null");
            return null;
        }
        if (command.isLegacy()) {
            awaitingResponse = true;
            sentCmdCount++;
            fota.startRspTimer(timeoutMs);
        }
        command.state = SendState.Sent;
        byte[] bytes = command.toBytes((byte) 0);
        LogHelper.logHex(bytes, "", new StringBuilder("Tx packet: "), logger, name);
        return bytes;
    }
}
