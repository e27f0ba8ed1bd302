package fota;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;

import logging.LogHelper;

import stage.BaseFotaStage;
import stage.PartitionInfo;
import stage.PartitionKey;
import stage.SkipType;

import role.FotaRole;
import command.FotaCommand;
import config.FotaConfig;
import util.ByteUtils;
import usertrigger.PermissionCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * TWS partition compare stage (RACE command 0x0431, RACE type 0x5D).
 *
 * <p>For each role whose first partition is not erased, requests a digest of the last
 * non-erased partition and one digest per block of the partitions before it, then compares
 * the digests returned by the device with the locally computed ones. Matching partitions
 * get {@code needsCompare = false}, and the resulting skip type decides which later
 * stages run.
 *
 * <p>Key RACE fields:
 * <ul>
 *   <li>Response: role (8), partitionAddress (9..13), length (13..17), digest (17..49)</li>
 * </ul>
 *
 * @see PermissionCompat
 */
public final class TwsCompareStage extends BaseFotaStage {

    /** PartitionKey → non-erased partitions of one block, hashed together. */
    public LinkedHashMap<PartitionKey, ArrayList<PartitionInfo>> groupedPartitions;
    /** Role string → last partition of that role. */
    public LinkedHashMap<String, PartitionInfo> lastPartitionByRole;
    /** PartitionKey → block digest computed from the grouped partitions (expected value). */
    public LinkedHashMap<PartitionKey, byte[]> expectedSha1;
    /** PartitionKey → digest of the last non-erased partition (expected value). */
    public LinkedHashMap<PartitionKey, byte[]> expectedSha2;
    /** PartitionKey → block digest returned by the device (actual value). */
    public LinkedHashMap<PartitionKey, byte[]> receivedSha1;
    /** PartitionKey → last-partition digest returned by the device (actual value). */
    public LinkedHashMap<PartitionKey, byte[]> receivedSha2;
    /** PartitionKey → last non-erased partition of a role. */
    public LinkedHashMap<PartitionKey, PartitionInfo> partitionByKey;
    /** Compare requests built in {@link #begin} before they are moved to the main queue. */
    public ConcurrentLinkedQueue<FotaConfig> pendingRequests;

    /** Initial request count; used as progress denominator. */
    public int initialQueuedSize = 0;
    /** Cumulative count of responses received; used as progress numerator. */
    public int completedCount = 0;

    public TwsCompareStage(FotaDevice device) {
        super(device);
        this.commandId = 0x0431;
        this.raceType  = 0x5D;
        this.stageName       = "24_TwsCompareExt";
    }

    /**
     * Builds the compare requests for every role whose first partition is not erased
     * into {@link #pendingRequests}, then moves them to the main command queue.
     */
    @Override
    public final void begin() {
        logger.d("", "fota_step = TWS Compare Partition");
        groupedPartitions = new LinkedHashMap<>();
        partitionByKey    = new LinkedHashMap<>();
        lastPartitionByRole = new LinkedHashMap<>();
        expectedSha1      = new LinkedHashMap<>();
        expectedSha2      = new LinkedHashMap<>();
        receivedSha1      = new LinkedHashMap<>();
        receivedSha2 = new LinkedHashMap<>();
        pendingRequests = new ConcurrentLinkedQueue<>();

        {
            byte[] sectorBuffer = new byte[4096];
            Arrays.fill(sectorBuffer, (byte) 0xFF);
            try {
                ArrayList<PartitionInfo> agentPartList;
                ArrayList<PartitionInfo> partnerPartList;
                // Same swap as TwsEraseStatusStage: when connected, agent entries sit in
                // partnerPartitions.
                if (device.isConnected()) {
                    agentPartList   = new ArrayList<>(partnerPartitions.values());
                    partnerPartList = new ArrayList<>(agentPartitions.values());
                } else {
                    agentPartList   = new ArrayList<>(agentPartitions.values());
                    partnerPartList = new ArrayList<>(partnerPartitions.values());
                }

                // Only roles whose first partition is not erased are compared
                if (!agentPartList.get(0).isErased) {
                    queueCompareRequests((byte)0, agentPartList);
                }
                if (!partnerPartList.get(0).isErased) {
                    queueCompareRequests((byte)1, partnerPartList);
                }

            } catch (Exception e) {
                logger.e(e);
                stop();
                device.setFailure(FotaResultCode.EXCEPTION);
                return;
            }
        }

        FotaConfig cmd;
        // Requests are moved to the main queue only after both roles were built without an
        // exception.
        while ((cmd = pendingRequests.poll()) != null) {
            queue.add(cmd);
        }
        // Counts everything in the queue after the move and serves as the progress denominator.
        initialQueuedSize = queue.size();
        completedCount    = 0;

    }

    /**
     * Once every request has been answered, resolves the skip type of agent and client
     * and derives the stage skip type from them.
     *
     * <p>When the client skip type is {@code All_stages}, the device state is set to
     * the partner role.
     */
    @Override
    public final boolean isCompleted() {
        for (FotaConfig cmd : commands.values()) {
            if (!cmd.isResponded()) return false;
        }
        // Sides are looked up as "0" and "1", the same strings String.valueOf gives for the role
        // bytes used in the keys.
        SkipType agentSkip = resolveSkipType(String.valueOf(0));
        SkipType clientSkip = resolveSkipType(String.valueOf(1));
        device.setCurrentPacket(clientSkip);
        logger.d(stageName, "variable = agentSkipType: " + agentSkip.toString());
        logger.d(stageName, "variable = clientSkipType: " + clientSkip.toString());
        // Determine mSkipType based on the skip type of the agent and partner.
        skipType = SkipType.Sinlge_StateUpdate_stages;
        if (agentSkip == SkipType.All_stages) {
            skipType = SkipType.All_stages;
        }
        else if (clientSkip == SkipType.All_stages || clientSkip == SkipType.Erase_stages) {
            skipType = agentSkip == SkipType.Erase_stages ? SkipType.Erase_stages : SkipType.Client_Erase_stages;
        }
        // Runs independently of the branch above, so the state is set to the partner whenever the
        // client resolves to All_stages.
        if (clientSkip == SkipType.All_stages) {
            FotaRole progressRole = FotaRole.PARTNER;
            device.setState(progressRole);
            logger.d(stageName, "state = client SKIP All_stages, variable = mProgressRoleIndex: " + progressRole);
        }
        logger.d(stageName, "variable = mSkipType: " + skipType.toString());
        return true;
    }

    /**
     * Collects the digests returned per address from the device.
     *
     * <p>Stores each digest into {@link #receivedSha1} or {@link #receivedSha2}
     * depending on which expected map holds the key.
     */
    @Override
    public final boolean onResponse(byte[] response, byte role, int type) {
        if (type != 0x5D) {
            LogHelper.logInt("variable = raceType: ", type, logger, stageName);
            return false;
        }
        if (role != 0) {
            return false;
        }
        // Response layout: role(8), partitionAddress(9-12), length(13-16), digest(17-48)
        if (response == null || response.length < 49) {
            return false;
        }
        byte status         = response[7];
        byte responseRole   = response[8];
        byte[] partAddr     = new byte[4];
        System.arraycopy(response, 9,  partAddr, 0, 4);
        byte[] numPartition = new byte[4];
        System.arraycopy(response, 13, numPartition, 0, 4);
        byte[] sha2         = new byte[32];
        System.arraycopy(response, 17, sha2, 0, 32);
        String commandKey = ByteUtils.toHexString("", partAddr) + ByteUtils.byteToHex(responseRole);
        PartitionKey mapKey = new PartitionKey();
        mapKey.address = ByteUtils.toHexString("", partAddr);
        mapKey.role    = String.valueOf(responseRole);
        FotaConfig cmd = commands.get(commandKey);
        // A repeat answer returns false before the digest is stored, so the first digest for a key
        // is kept. An unknown command key is not counted, but its digest is still stored if an
        // expected map holds the address.
        if (cmd != null) {
            if (cmd.isResponded()) return false;
            cmd.markResponded();
            completedCount++;
            logger.d(stageName, "state = " + ("Comparing: " + completedCount + " / " + initialQueuedSize));
        }

        // expectedSha1 is checked first. Block keys and last-partition keys have different
        // addresses, so a key is in at most one map.
        if (expectedSha1.containsKey(mapKey)) {
            receivedSha1.put(mapKey, sha2);
        } else if (expectedSha2.containsKey(mapKey)) {
            receivedSha2.put(mapKey, sha2);
        }

        return true;
    }

    /**
     * Builds compare requests for one role into {@link #pendingRequests}.
     *
     * <p>Erased partitions are left out of the block digests.
     *
     * @param roleIndex 0=agent, 1=partner
     * @param targetList partition list for this side (agent or partner as appropriate)
     */
    public final void queueCompareRequests(Byte roleIndex, ArrayList<PartitionInfo> targetList) {
        int partitionCount = targetList.size();

        // Store the last partition info
        lastPartitionByRole.put(String.valueOf(roleIndex), targetList.get(partitionCount - 1));

        // Find the last index before the first erased partition (theLastNotErasedIndex)
        int theLastNotErasedIndex = -1;
        // Stops at the first erased entry: flags [no, no, no, yes, no] give 2, and entries after
        // the first erased one are not compared at all.
        for (int j = 0; j < partitionCount; j++) {
            if (targetList.get(j).isErased) break;
            theLastNotErasedIndex = j;
        }
        logger.d(stageName, LogHelper.formatInt(theLastNotErasedIndex, "variable = theLastNotErasedIndex: "));

        Map<String, FotaConfig> commandsMap   = commands;
        FotaDevice dev = device;

        // One request for the last non-erased partition
        if (theLastNotErasedIndex >= 0) {
            PartitionInfo lastPartition  = targetList.get(theLastNotErasedIndex);
            byte[] commandAddress        = lastPartition.address;
            // Request length is the entry's own length, not a fixed 4096.
            byte[] commandBuffer         = ByteUtils.intToBytes(lastPartition.length);
            String commandKey            = ByteUtils.toHexString("", commandAddress) + ByteUtils.byteToHex(roleIndex);
            PartitionKey partitionKey    = new PartitionKey();
            partitionKey.role    = String.valueOf(roleIndex);
            partitionKey.address = ByteUtils.toHexString("", commandAddress);

            logger.d(stageName, "variable = target role: " + ByteUtils.byteToHex(roleIndex));
            partitionByKey.put(partitionKey, lastPartition);
            expectedSha2.put(partitionKey, lastPartition.sha2);

            FotaCommand cmd = new FotaCommand(roleIndex, dev.readByte(), commandAddress, commandBuffer, 0xF);
            pendingRequests.offer(cmd);
            commandsMap.put(commandKey, cmd);
        }

        // One request per block for the partitions before the last non-erased one
        if (theLastNotErasedIndex > 0) {
            ArrayList<PartitionInfo> groupList  = new ArrayList<>();
            byte[] totalSHA1                    = new byte[0];
            PartitionKey partitionKey           = null;

            // each partition entry covers 4096 bytes; one group per block
            int partitionsPerGroup = blockSize / 0x1000;
            // Covers entries 0 to theLastNotErasedIndex - 1. With index 20 and 16 per group, that
            // is groups 0 to 15 and 16 to 19, the last one closed early by the second condition at
            // the end of the loop.
            for (int i = 0; i < theLastNotErasedIndex; i++) {
                PartitionInfo partition = targetList.get(i);
                int devid = i % partitionsPerGroup;
                if (devid == 0) {
                    groupList    = new ArrayList<>();
                    totalSHA1    = new byte[0];
                    partitionKey = new PartitionKey();
                    partitionKey.address = ByteUtils.toHexString("", partition.address);
                    partitionKey.role    = String.valueOf(roleIndex);
                }

                // Skip erased partitions: do not include their data in the block digest
                if (!partition.isErased) {
                    groupList.add(partition);
                    // The expected block value is the digest of the concatenated entry data, in
                    // entry order.
                    totalSHA1 = PermissionCompat.concatBytes(totalSHA1, partition.data);
                }

                if (devid == partitionsPerGroup - 1 || i == theLastNotErasedIndex - 1) {
                    groupedPartitions.put(partitionKey, groupList);
                    byte[] groupSha1 = PermissionCompat.digest(totalSHA1);
                    expectedSha1.put(partitionKey, groupSha1);
                }
            }

            // Request length is the summed length of the group's partitions
            Set<PartitionKey> keySet = groupedPartitions.keySet();
            for (PartitionKey key : keySet) {
                if (!key.role.equals(String.valueOf(roleIndex))) continue;

                ArrayList<PartitionInfo> groupedList = groupedPartitions.get(key);
                if (groupedList.size() <= 0) continue;

                // Every entry before theLastNotErasedIndex is non-erased, so the first grouped
                // entry is the one whose address built the key, and the response address maps back
                // to it.
                byte[] commandAddress = groupedList.get(0).address;
                int commandLength = 0;
                for (PartitionInfo lvPartition : groupedList) {
                    // For example, 16 entries of 4096 bytes give a request length of 65536.
                    commandLength += lvPartition.length;
                }
                byte[] commandBuffer = ByteUtils.intToBytes(commandLength);

                String commandKey = ByteUtils.toHexString("", commandAddress) + ByteUtils.byteToHex(roleIndex);

                logger.d(stageName, "variable = target role: " + ByteUtils.byteToHex(roleIndex));
                FotaCommand cmd = new FotaCommand(roleIndex, dev.readByte(), commandAddress, commandBuffer, 0xF);
                pendingRequests.offer(cmd);
                commandsMap.put(commandKey, cmd);

            }
        }
    }

    /**
     * Determines {@code SkipType} for a device side by comparing expected and returned digests.
     *
     * <p>Returns {@code Erase_stages} when no last-partition request exists for the side, or when
     * all last-partition digests match and no block requests exist. When all digests match,
     * returns {@code All_stages} if the last non-erased partition is the side's last partition,
     * otherwise {@code Erase_stages}. Otherwise returns {@code None}.
     *
     * @param side role string ("0"=agent, "1"=partner)
     * @return calculated skip type
     */
    public final SkipType resolveSkipType(String side) {
        SkipType skip = SkipType.None;

        ArrayList<PartitionKey> mapKeyListTargetSha1 = new ArrayList<>();
        ArrayList<PartitionKey> mapKeyListTargetSha2 = new ArrayList<>();
        // Ends as the side's last-partition key; there is at most one per side.
        PartitionKey partitionKey = new PartitionKey();
        for (PartitionKey mapKey : expectedSha2.keySet()) {
            if (mapKey.role.equals(side)) {
                mapKeyListTargetSha2.add(mapKey);
                partitionKey = mapKey;
            }
        }
        // No last-partition request means this side was not compared because its first entry is
        // erased.
        if (mapKeyListTargetSha2.size() == 0) {
            logger.d(stageName, "variable = mapKeyListTargetSha2.size() is 0");
            return SkipType.Erase_stages;
        }

        for (PartitionKey mapKey : expectedSha1.keySet()) {
            if (mapKey.role.equals(side)) {
                mapKeyListTargetSha1.add(mapKey);
            }
        }

        boolean isAllPartitionSame = true;
        boolean isLastSameSha2 = true;

        for (PartitionKey mapKey : mapKeyListTargetSha2) {
            // A missing received digest is null and does not equal a non-null expected one, so an
            // unanswered key counts as a mismatch.
            if (Arrays.equals(expectedSha2.get(mapKey), receivedSha2.get(mapKey))) {
                PartitionInfo lastPartition = partitionByKey.get(mapKey);
                lastPartition.needsCompare = false;
            } else {
                isLastSameSha2 = false;
            }
        }
        // With only the last-partition request, a match gives Erase_stages even when that entry is
        // the side's final one.
        if (isLastSameSha2 && mapKeyListTargetSha1.size() == 0) {
            logger.d(stageName, "state = mapKeyListTargetSha1.size() is 0");
            return SkipType.Erase_stages;
        }
        // Matching groups clear needsCompare even when the last-partition digest differs; None is
        // still returned in that case.
        for (PartitionKey mapKey : mapKeyListTargetSha1) {
            if (Arrays.equals(expectedSha1.get(mapKey), receivedSha1.get(mapKey))) {
                for (PartitionInfo elemPartition : groupedPartitions.get(mapKey)) {
                    elemPartition.needsCompare = false;
                }
            } else {
                isAllPartitionSame = false;
            }
        }
        if (isAllPartitionSame && isLastSameSha2) {
            byte[] expectAddr = lastPartitionByRole.get(side).address;
            byte[] receivedAddr = partitionByKey.get(partitionKey).address;
            // All_stages only when the compared last entry is the role's final entry, which means
            // no entry of this side is erased.
            if (Arrays.equals(expectAddr, receivedAddr)) {
                return SkipType.All_stages;
            }
            skip = SkipType.Erase_stages;
        }

        return skip;
    }
}
