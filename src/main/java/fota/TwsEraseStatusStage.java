package fota;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;

import logging.LogHelper;

import stage.BaseFotaStage;
import stage.PartitionInfo;
import stage.SkipType;

import role.FotaRole;
import command.FotaCommand;
import config.FotaConfig;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * TWS partition erase-status query stage (RACE command 0x0433, RACE type 0x5D).
 *
 * <p>Queues erase-status requests per block for both agent and partner, collects the
 * returned erase-status bitmaps and marks each 4KB partition entry as erased or not.
 * When every partition on both sides is erased, the skip type is set to
 * {@code CompareErase_stages}; otherwise, when the first partition is erased on both
 * sides, it is set to {@code Compare_stages}.
 *
 * <p>Key RACE fields:
 * <ul>
 *   <li>Response: role (8), partitionAddress (9..13), partitionLength (13..17),
 *       eraseStatusSize (17..19), eraseStatus bitmap (19..19+N)</li>
 *   <li>Each bit in the eraseStatus bitmap represents one 4KB sector (1=erased)</li>
 * </ul>
 *
 * @see BaseFotaStage#skipType
 */
public final class TwsEraseStatusStage extends BaseFotaStage {

    /** Initial request count; used as progress denominator. */
    public int initialQueuedSize = 0;
    /** Count of responses received so far; used as progress numerator. */
    public int completedCount = 0;

    /** Total number of 4KB sectors reported for the agent. */
    public int agentTotalBits;
    /** Total number of 4KB sectors reported for the partner. */
    public int partnerTotalBits;

    /** Agent erase-status bitmap bytes; used to mark erased flags per partition. */
    public final ByteArrayOutputStream agentStatusStream = new ByteArrayOutputStream();
    /** Partner erase-status bitmap bytes; used to mark erased flags per partition. */
    public final ByteArrayOutputStream partnerStatusStream = new ByteArrayOutputStream();

    /** Total partition count on the agent side (set in {@link #markErasedPartitions}). */
    public int agentPartitionNum;
    /** Erased partition count on the agent side. */
    public int agentErasedNum;
    /** Total partition count on the partner side. */
    public int partnerPartitionNum;
    /** Erased partition count on the partner side. */
    public int partnerErasedNum;

    public TwsEraseStatusStage(FotaDevice device) {
        super(device);
        this.commandId = 0x0433;
        this.raceType  = 0x5D;
        this.stageName       = "23_TwsGetEraseStatusExt";
    }

    @Override
    public final void begin() {
        logger.d("", "fota_step = TWS Get Partition Erase Status");
        InputStream agentStream  = device.getResponseStream();
        InputStream clientStream = device.openInputStream();

        agentPartitions   = new LinkedHashMap<>();
        partnerPartitions = new LinkedHashMap<>();

        // When the device is connected the maps are swapped: agent entries go into
        // partnerPartitions and partner entries into agentPartitions. markErasedPartitions and
        // TwsCompareStage apply the same swap, so all three must change together.
        loadPartitions(FotaRole.AGENT,   agentStream,  device.isConnected() ? partnerPartitions : agentPartitions);
        loadPartitions(FotaRole.PARTNER, clientStream, device.isConnected() ? agentPartitions : partnerPartitions);
        // Counts every request queued by both loadPartitions calls, so it must follow them to
        // serve as the progress denominator.
        initialQueuedSize = queue.size();
        completedCount    = 0;
        // Ceiling of entries * 16 / packetSize. For example, 100 entries give 1600 bytes, and with
        // packetSize 256 that is 6 full packets plus 1 for the remainder, so 7. packetSize must be
        // non-zero.
        int agentPktQty  = agentPartitions.values().size() * 16 / packetSize;
        agentPacketCount = agentPktQty;
        if ((long) agentPktQty * packetSize != (long) agentPartitions.values().size() * 16) {
            agentPktQty++; agentPacketCount = agentPktQty;
        }
        int partnerPktQty  = partnerPartitions.values().size() * 16 / packetSize;
        partnerPacketCount = partnerPktQty;
        if ((long) partnerPktQty * packetSize != (long) partnerPartitions.values().size() * 16) {
            partnerPktQty++; partnerPacketCount = partnerPktQty;
        }
        LogHelper.logIntWithBuilder(new StringBuilder("variable = mInitialQueuedSize: "), initialQueuedSize, logger, stageName);
    }

    @Override
    public final boolean isCompleted() {
        // Nothing is evaluated until every queued request has a response, because the bitmaps are
        // only complete then.
        for (FotaConfig cmd : commands.values()) {
            if (!cmd.isResponded()) return false;
        }
        logger.d(stageName, "state = all resp collected");
        // Bit i of the concatenated stream is applied to partition i, so the bitmaps must have
        // been appended in partition order.
        markErasedPartitions(agentStatusStream.toByteArray(), (byte) 0, agentTotalBits);
        markErasedPartitions(partnerStatusStream.toByteArray(), (byte) 1, partnerTotalBits);
        ArrayList<PartitionInfo> agentList   = new ArrayList<>(agentPartitions.values());
        ArrayList<PartitionInfo> partnerList = new ArrayList<>(partnerPartitions.values());

        // All partitions already erased on both sides → skip to the CompareErase stages.
        if (agentErasedNum == agentPartitionNum && partnerErasedNum == partnerPartitionNum) {
            logger.d(stageName, "state = SKIP_TYPE.CompareErase_stages");
            skipType = SkipType.CompareErase_stages;
        } else if (agentList.get(0).isErased && partnerList.get(0).isErased) {
            // First partition erased on both sides → skip the compare stage.
            logger.d(stageName, "state = SKIP_TYPE.Compare_stages");
            skipType = SkipType.Compare_stages;
        }

        return true;
    }

    @Override
    public final boolean onResponse(byte[] response, byte role, int type) {
        // Only type 0x5D responses with role argument 0 are accepted. Returning false reports the
        // response as not handled.
        if (type != 0x5D) {
            LogHelper.logInt("variable = raceType: ", type, logger, stageName);
            return false;
        }
        if (role != 0) {
            return false;
        }
        // Response layout: role(8), partitionAddress(9-12), partitionLength(13-16),
        // eraseStatusSize(17-18), eraseStatus bitmap(19+)
        if (response == null || response.length < 19) {
            return false;
        }
        byte status         = response[7];
        byte responseRole   = response[8];
        LogHelper.logByteWithBuilder(responseRole, new StringBuilder("variable = role: "), logger, stageName);
        byte[] partAddr     = new byte[4];
        System.arraycopy(response, 9,  partAddr, 0, 4);
        LogHelper.logBytesWithBuilder(partAddr, "", new StringBuilder("variable = partitionAddress: "), logger, stageName);
        byte[] length       = new byte[4];
        System.arraycopy(response, 13, length, 0, 4);
        LogHelper.logBytesWithBuilder(length, "", new StringBuilder("variable = partitionLength: "), logger, stageName);
        // Sectors in the reported length, rounded down: 0x10000 bytes give 16 bits, and 0x1800
        // bytes give 1.
        int totalBitNum     = ByteUtils.bytesToInt(length) / 4096;
        LogHelper.logInt("variable = totalBitNum: ", totalBitNum, logger, stageName);
        byte[] statusLenBytes = new byte[2];
        System.arraycopy(response, 17, statusLenBytes, 0, 2);
        LogHelper.logBytesWithBuilder(statusLenBytes, "", new StringBuilder("variable = eraseStatusSize: "), logger, stageName);
        // Byte 18 is passed before byte 17.
        int eraseStatusByteLen = ByteUtils.combineBytes(statusLenBytes[1], statusLenBytes[0]);
        LogHelper.logInt("variable = eraseStatusByteLen: ", eraseStatusByteLen, logger, stageName);
        // Keeps the copy inside the response: the declared bitmap size may not exceed the bytes
        // after offset 19.
        if (eraseStatusByteLen < 0 || eraseStatusByteLen > response.length - 19) {
            return false;
        }
        byte[] eraseStatusBitmap = new byte[eraseStatusByteLen];
        System.arraycopy(response, 19, eraseStatusBitmap, 0, eraseStatusByteLen);
        LogHelper.logBytesWithBuilder(eraseStatusBitmap, "", new StringBuilder("variable = eraseStatus: "), logger, stageName);
        // Command key: partition address hex + role hex
        String commandKey = LogHelper.newBuilder(ByteUtils.toHexString("", partAddr)).append(ByteUtils.byteToHex(responseRole)).toString();
        FotaConfig cmd    = commands.get(commandKey);
        // Unknown keys are ignored but still reported as handled. A repeat answer for a key
        // returns false, so its bitmap is not appended twice.
        if (cmd != null) {
            if (cmd.isResponded()) return false;
            cmd.markResponded();
            // Bitmaps are appended bit by bit in arrival order, and markErasedPartitions maps bit i
            // to the i-th partition, so this relies on responses arriving in request order.
            if (responseRole == 0) {
                appendBits(agentStatusStream, agentTotalBits, eraseStatusBitmap, totalBitNum);
                agentTotalBits += totalBitNum;
            } else {
                appendBits(partnerStatusStream, partnerTotalBits, eraseStatusBitmap, totalBitNum);
                partnerTotalBits += totalBitNum;
            }
            completedCount++;
            logger.d(stageName, "state = " + ("GetPartitionEraseStatus: " + completedCount + " / " + initialQueuedSize));
        }

        return true;
    }

    /**
     * Marks individual partition erased flags from the bitmap data returned by the device.
     *
     * @param eraseStatusBitmap erase-status bitmap returned by the device (1 bit per partition)
     * @param roleIndex         target device: 0=agent, 1=client
     * @param totalBitNum       number of bits to read from the bitmap
     */
    public final void markErasedPartitions(byte[] eraseStatusBitmap, byte roleIndex, int totalBitNum) {
        StringBuilder builder = LogHelper.builderOf("state = role:", roleIndex, "; isRight:");
        logger.d(stageName, builder.append(device.isConnected()).toString());
        ArrayList<PartitionInfo> targetList;
        boolean isRole0 = (roleIndex == 0);
        // XOR picks the map this role's stream was loaded into in begin. Connected with role 0
        // gives partnerPartitions, not connected with role 0 gives agentPartitions, and role 1
        // gets the other map in each case.
        if (device.isConnected() ^ isRole0) {
            targetList = new ArrayList<>(agentPartitions.values());
        } else {
            targetList = new ArrayList<>(partnerPartitions.values());
        }
        int erasedCount = 0;
        // Reads no more bits than were reported, delivered, or there are partitions. Partitions
        // past the limit keep their previous flag and are not counted, so 10 partitions with a
        // 1-byte bitmap leave 2 unmarked and that side cannot count as fully erased.
        int bitLimit = Math.min(totalBitNum, Math.min(eraseStatusBitmap.length * 8, targetList.size()));
        for (int i = 0; i < bitLimit; i++) {
            int byteIdx = i / 8;
            int bitIdx  = i % 8;
            // most significant bit first
            int mask    = 128 >> bitIdx;
            // Bit 0 uses mask 0x80 and bit 7 uses mask 0x01, so byte 0xC0 marks partitions 0 and 1
            // erased.
            boolean isErased = (eraseStatusBitmap[byteIdx] & mask) == mask;
            targetList.get(i).isErased = isErased;
            if (isErased) erasedCount++;
            logger.d(stageName, "state = partition " + i + " isErased: " + isErased);
        }
        // Totals go by roleIndex, not by the map chosen above, so the agent counts describe
        // whichever map the XOR picked for role 0.
        if (roleIndex == 0) {
            agentPartitionNum = targetList.size();
            agentErasedNum    = erasedCount;
        } else {
            partnerPartitionNum = targetList.size();
            partnerErasedNum    = erasedCount;
        }

    }

    /**
     * Reads 4KB partition entries from {@code inputStream} into {@code targetMap} and queues
     * one erase-status request per block.
     */
    public final void loadPartitions(FotaRole role, InputStream inputStream, LinkedHashMap<String, PartitionInfo> targetMap) {
        final int SECTOR_SIZE = 4096; // size of one partition entry read from the stream
        // Agent addresses start at getCommitCount and partner addresses at getMaxLength. The same
        // start is taken again for the requests below.
        int commitCounter = role == FotaRole.AGENT ? device.getCommitCount() : device.getMaxLength();
        byte[] readBuffer = new byte[SECTOR_SIZE];
        Arrays.fill(readBuffer, (byte) 0xFF);
        try {
            int readByteCount = 0;
            int n;
            while ((n = readSector(inputStream, readBuffer)) > 0) {
                // every entry counts as a full sector, also the shorter last one
                readByteCount += SECTOR_SIZE;
                byte[] partitionAddress = ByteUtils.intToBytes(commitCounter);
                String key = ByteUtils.toHexString("", partitionAddress);
                // n is passed with the buffer so PartitionInfo knows how many of its bytes this
                // read filled.
                targetMap.put(key, new PartitionInfo(partitionAddress, readBuffer, n));
                commitCounter += SECTOR_SIZE;
            }
            byte[] fullBlockSize      = ByteUtils.intToBytes(blockSize);
            // For example, 10 entries make 40960 bytes; with blockSize 16384 that is 2 full-block
            // requests and a tail request of 8192 bytes. blockSize must be non-zero.
            int    tailSize            = readByteCount % blockSize;
            byte[] trailingBufferSize = ByteUtils.intToBytes(tailSize);
            int commitCount = role == FotaRole.AGENT ? device.getCommitCount() : device.getMaxLength();
            int idx;
            // Requests are keyed by address hex plus role id hex, the format handleResponse
            // rebuilds. Agent and partner keys differ only in the role suffix.
            for (idx = 0; idx < readByteCount / blockSize; idx++) {
                byte[] address     = ByteUtils.intToBytes(commitCount);
                String keyAddress = ByteUtils.toHexString("", address) + ByteUtils.byteToHex(role.getId());
                FotaCommand flashEraseStatCmd = new FotaCommand(role.getId(), device.readByte(), address, fullBlockSize, 0x10);
                queue.offer(flashEraseStatCmd);
                commands.put(keyAddress, flashEraseStatCmd);
                commitCount += blockSize;
            }
            // The tail request starts right after the last full block, at the address commitCount
            // has reached.
            if (tailSize > 0) {
                byte[] addr        = ByteUtils.intToBytes(commitCount);
                String keyAddr     = ByteUtils.toHexString("", addr) + ByteUtils.byteToHex(role.getId());
                FotaCommand trailCmd = new FotaCommand(role.getId(), device.readByte(), addr, trailingBufferSize, 0x10);
                queue.offer(trailCmd);
                commands.put(keyAddr, trailCmd);
            }
        } catch (IOException e) {
            device.logError(e.getMessage());
            stop();
            device.setFailure(FotaResultCode.EXCEPTION);
        }
    }
}
