package stage;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;
import app.gartevik.DeviceLink;
import app.gartevik.TxData;
import config.FotaConfig;
import priority.Priority;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the 1568 FOTA stages. A stage fills queue (and commands, keyed so that each response
 * can be matched to its request) in begin, then sends one command at a time: the manager's
 * dispatcher hands each matching response to handleResponse, and while the stage is not
 * completed the manager asks for the next command with sendNext. In long-packet mode
 * (device.isAvailable()) every queued command goes out at once and pendingQueue keeps those not
 * answered yet, which the manager's long-packet timer sends again.
 */
public abstract class BaseFotaStage implements FotaStage, TxData {
    /**
     * Bytes of flash one hash or erase-status request covers (the partial read length).
     */
    public static int blockSize;
    public static int packetDelay;
    public static int transmitInterval;
    public static int totalSize;
    public static int imageVersion;
    public static int imageAddress;
    /**
     * Progress weights: the compare part and the erase-and-program part of a run, and the relay
     * program of the second chip.
     */
    public static int firstPartTotal;
    public static int secondPartTotal;
    public static int commandWeight;
    /**
     * Sectors of the image by address hex, shared by the stages of one run: partitions for a
     * single device, agentPartitions and partnerPartitions for both earbuds.
     */
    public static LinkedHashMap<String, PartitionInfo> partitions = new LinkedHashMap<>();
    public static LinkedHashMap<String, PartitionInfo> agentPartitions = new LinkedHashMap<>();
    public static LinkedHashMap<String, PartitionInfo> partnerPartitions = new LinkedHashMap<>();

    public final FotaDevice device;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public String stageName;
    public int commandId;
    public byte raceType = 0x5B;
    public int timeoutMs = 3000;
    public final ConcurrentLinkedQueue<FotaConfig> queue = new ConcurrentLinkedQueue<>();
    public final LinkedHashMap<String, FotaConfig> commands = new LinkedHashMap<>();
    public final ConcurrentLinkedQueue<FotaConfig> pendingQueue = new ConcurrentLinkedQueue<>();
    public final HashMap<SkipType, LinkedList<FotaStage>> skipStages = new HashMap<>();
    public int packetSize;
    public int agentPacketCount;
    public int partnerPacketCount;
    public SkipType skipType = SkipType.None;
    public volatile boolean stopped;
    public FotaResultCode error;
    public int retryCount;
    public int waitingRespCount;
    public int remaining;
    public int sentCount;
    public int currentProgress;
    public int totalProgress;

    public BaseFotaStage(FotaDevice device) {
        this.device = device;
        this.stageName = getClass().getSimpleName();
        this.packetSize = device.getPacketSize();
    }

    /**
     * Fills queue and commands; called by start.
     */
    public void begin() {
    }

    /**
     * Reads one matching response; status is byte 6. Returns false for a response that is not
     * taken (a repeat, or a failure status to be retried).
     */
    public boolean onResponse(byte[] packet, byte status, int raceType) {
        if (status != 0) {
            return false;
        }
        FotaConfig command = commands.get(stageName);
        if (command == null || command.isResponded()) {
            return false;
        }
        command.markResponded();
        return true;
    }

    public final void start() {
        logger.d(stageName, "function = start()");
        stopped = false;
        error = null;
        retryCount = 0;
        waitingRespCount = 0;
        sentCount = 0;
        remaining = 0;
        queue.clear();
        commands.clear();
        pendingQueue.clear();
        begin();
        totalProgress = commands.size();
        currentProgress = 0;
        sendNext();
    }

    public final void stop() {
        logger.d(stageName, "function = stop()");
        stopped = true;
        queue.clear();
        pendingQueue.clear();
    }

    /**
     * Sends again every command not answered yet.
     */
    public final void retry() {
        retryCount++;
        logger.d(stageName, "function = retry(): " + retryCount);
        queue.clear();
        pendingQueue.clear();
        remaining = 0;
        waitingRespCount = 0;
        for (FotaConfig command : commands.values()) {
            if (!command.isResponded()) {
                queue.offer(command);
            }
        }
        sendNext();
    }

    public final boolean isRetryExhausted() {
        return retryCount >= device.getRetryLimit();
    }

    public final void sendNext() {
        if (stopped || queue.isEmpty()) {
            return;
        }
        DeviceLink link = device.getHostStatus();
        if (device.isAvailable()) {
            int count = queue.size();
            for (int i = 0; i < count; i++) {
                link.submit(this);
            }
            device.startLongPacketTimer();
        } else {
            link.submit(this);
        }
    }

    /**
     * Long-packet resend: the commands sent but not answered go out again.
     */
    public final void sendPending() {
        sentCount++;
        ArrayList<FotaConfig> resend = new ArrayList<>(pendingQueue);
        pendingQueue.clear();
        remaining = 0;
        waitingRespCount -= resend.size();
        for (FotaConfig command : resend) {
            queue.offer(command);
        }
        sendNext();
    }

    public boolean isExpectedResponse(int raceId, byte raceType) {
        return raceId == commandId && raceType == this.raceType;
    }

    public final boolean handleResponse(int raceId, byte raceType, byte[] packet) {
        byte status = packet.length > 6 ? packet[6] : 0;
        if (!onResponse(packet, status, raceType)) {
            return false;
        }
        if (waitingRespCount > 0) {
            waitingRespCount--;
        }
        if (pendingQueue.removeIf(FotaConfig::isResponded)) {
            remaining = pendingQueue.size();
        }
        return true;
    }

    /**
     * After a response was taken: counts the answered commands for the progress.
     */
    public void processResult() {
        int responded = 0;
        for (FotaConfig command : commands.values()) {
            if (command.isResponded()) {
                responded++;
            }
        }
        currentProgress = responded;
        totalProgress = commands.size();
    }

    @Override
    public boolean isCompleted() {
        for (FotaConfig command : commands.values()) {
            if (!command.isResponded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isErrorOccurred() {
        return error != null;
    }

    public final SkipType getSkipType() {
        return skipType;
    }

    /**
     * Registers a queued stage that the manager drops when this stage completes with type.
     */
    public final void addNext(SkipType type, FotaStage stage) {
        LinkedList<FotaStage> list = skipStages.get(type);
        if (list == null) {
            list = new LinkedList<>();
            skipStages.put(type, list);
        }
        list.add(stage);
    }

    public final LinkedList<FotaStage> getStagesToSkip(SkipType type) {
        return skipStages.get(type);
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
        FotaConfig command = queue.poll();
        if (stopped || command == null) {
            logger.d(stageName, "getData(): cmd is null");
            return null;
        }
        waitingRespCount++;
        if (device.isAvailable()) {
            pendingQueue.offer(command);
            remaining = pendingQueue.size();
        }
        // the manager's response timer runs for timeoutMs from each command sent
        device.startRespTimer();
        return command.toBytes();
    }

    /** Reads until buffer is full or the stream ends; returns the bytes read, 0 at the end. */
    protected static int readSector(InputStream stream, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = stream.read(buffer, total, buffer.length - total)) != -1) {
            total += n;
        }
        return total;
    }

    /** Appends the first bitCount bits of bitmap (MSB first) to stream starting at bitOffset. */
    protected static void appendBits(ByteArrayOutputStream stream, int bitOffset, byte[] bitmap, int bitCount) {
        byte[] merged = Arrays.copyOf(stream.toByteArray(), (bitOffset + bitCount + 7) / 8);
        int limit = Math.min(bitCount, bitmap.length * 8);
        for (int i = 0; i < limit; i++) {
            if ((bitmap[i / 8] & (128 >> (i % 8))) != 0) {
                int j = bitOffset + i;
                merged[j / 8] |= (byte) (128 >> (j % 8));
            }
        }
        stream.reset();
        stream.write(merged, 0, merged.length);
    }
}
