/*
 * Checks which partitions the device already holds, so that the stage can set skipType for later
 * stages. begin turns the local partition list into expected digests and queues one command per
 * digest. The last non-skipped partition gets its own sha2, and each block of earlier partitions
 * gets a combined sha1. onResponse stores each returned 32-byte digest under the same
 * address-plus-role key. Once every command in commands has a response, isCompleted compares
 * expected digests against received ones, clears needsCompare on partitions that match, and picks
 * the skip type. The keys built in splitPartitions must equal the keys parsed in onResponse, or no
 * comparison can match.
 */
package fota.stage;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;

import logging.LogHelper;

import stage.BaseFotaStage;
import stage.PartitionInfo;
import stage.PartitionKey;
import stage.SkipType;

import config.FotaConfig;
import command.FotaCommand;
import util.ByteUtils;
import usertrigger.PermissionCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ComparePartitionStage extends BaseFotaStage {
    //new map to store combined partitions
    public HashMap<PartitionKey, List<PartitionInfo>> sha1GroupMap;
    // Record mapping from address + role to the original partitionInfo object
    public HashMap<PartitionKey, PartitionInfo> partitionByAddress;

    //Keep track of the last partition for each role.
    public HashMap<String, PartitionInfo> lastPartitionByRole;

    /**
     * Keys are the address of the block's first non-skipped partition plus the role, as built in
     * splitPartitions.
     */
    public HashMap<PartitionKey, byte[]> sha1Digests;

    /**
     * Expected sha2 of the last non-skipped partition, taken from its PartitionInfo.sha2. Each
     * splitPartitions call adds at most one entry here.
     */
    public HashMap<PartitionKey, byte[]> sha2Expected;
    /**
     * Filled by onResponse only for keys already present in sha1Digests.
     */
    public HashMap<PartitionKey, byte[]> sha1Received;
    /**
     * Filled by onResponse only for keys already present in sha2Expected.
     */
    public HashMap<PartitionKey, byte[]> sha2Received;

    /**
     * totalCount and comparedCount only feed the progress line logged in onResponse.
     */
    public int totalCount = 0;
    public int comparedCount = 0;

    /**
     * raceType 93 is the value onResponse requires in raceId.
     */
    public ComparePartitionStage(FotaDevice device) {
        super(device);
        commandId = 1073;
        raceType = 93;
        stageName = "14_CompareExt";
    }

    @Override
    public final void begin() {
        // sha1GroupMap comes from LogHelper.logAndNewMap, called with the step message. Every map
        // is recreated here, so keys and digests from an earlier run of this stage cannot mix into
        // this comparison.
        sha1GroupMap = LogHelper.logAndNewMap(logger, "", "fota_step = Compare Partition");
        partitionByAddress = new HashMap<>();
        lastPartitionByRole = new HashMap<>();
        sha1Digests = new HashMap<>();
        sha2Expected = new HashMap<>();
        sha1Received = new HashMap<>();
        sha2Received = new HashMap<>();
        byte[] emptyChunk = new byte[4096];
        Arrays.fill(emptyChunk, (byte) 0xFF);
        try {
            // An empty partition map makes get(0) throw, and the catch fails the update before the
            // counts are set. If the first partition is skipped, nothing is queued.
            ArrayList<PartitionInfo> arrayList = new ArrayList<>(partitions.values());
            if (!arrayList.get(0).isErased) {
                // splitPartitions fills queue and commands, and totalCount below reads the queue
                // after it returns.
                splitPartitions(arrayList);
            }
        } catch (Exception e) {
            // Any exception while building digests and commands lands here. A blockSize below 4096
            // is one example, because it makes the modulo in splitPartitions divide by zero.
            logger.e(e);
            stop();
            device.setFailure(FotaResultCode.EXCEPTION);
            return;
        }
        // One command per digest. Example: the sha2 partition plus three sha1 blocks gives 4.
        totalCount = queue.size();
        comparedCount = 0;
    }

    @Override
    public final boolean isCompleted() {
        // Nothing is compared until every entry in commands is marked responded; a missing
        // response keeps this method returning false on every call.
        boolean allResponsesReceived = true;
        for (FotaConfig config : commands.values()) {
            if (!config.isResponded()) {
                allResponsesReceived = false;
                break;
            }
        }
        if (!allResponsesReceived) {
            return false;
        }

        //sha1: compare each block of partitions
        //sha2: compare last partition
        logger.d(stageName, "state = all resp collected");
        // Only role 0 is examined. splitPartitions builds every key with String.valueOf of a zero
        // byte, which is "0".
        String role = String.valueOf(0);
        SkipType result = SkipType.None;
        ArrayList<PartitionKey> sha1Keys = new ArrayList<>();
        ArrayList<PartitionKey> sha2Keys = new ArrayList<>();
        // lastKey ends as the last role-0 key in sha2Expected's iteration. sha2Expected holds at
        // most one entry, so lastKey is that partition's key.
        PartitionKey lastKey = new PartitionKey();
        for (PartitionKey key : sha2Expected.keySet()) {
            if (key.role.equals(role)) {
                sha2Keys.add(key);
                lastKey = key;
            }
        }
        // sha2Expected is empty when begin skipped splitPartitions because the first partition is
        // skipped. Only the erase stages are skipped then, and lastPartitionByRole is never read.
        if (sha2Keys.size() == 0) {
            result = SkipType.Erase_stages;
        } else {
            for (PartitionKey key : sha1Digests.keySet()) {
                if (key.role.equals(role)) {
                    sha1Keys.add(key);
                }
            }
            boolean isSha2Equal = true;
            for (PartitionKey key : sha2Keys) {
                // Arrays.equals compares contents. A key with no stored response gives null, which
                // compares unequal unless the expected value is null as well.
                if (Arrays.equals(sha2Expected.get(key), sha2Received.get(key))) {
                    logger.d(stageName, "variable = SHA2 address: " + key.address + ", role: " + key.role + ", mIsDiff: false");
                    partitionByAddress.get(key).needsCompare = false;
                    continue;
                }
                logger.d(stageName, "variable = SHA2 address: " + key.address + ", role: " + key.role + ", isSha2Equal: false");
                isSha2Equal = false;
            }
            // With no sha1 blocks, a matching sha2 alone still yields Erase_stages rather than
            // All_stages. This happens when cutIndex is 0, or when every earlier block held only
            // skipped partitions.
            if (isSha2Equal && sha1Keys.size() == 0) {
                result = SkipType.Erase_stages;
            } else {
                boolean isAllShaOneEqual = true;
                for (PartitionKey key : sha1Keys) {
                    // A matching block digest clears needsCompare on every partition in that
                    // block. Skipped partitions were never added to a block, so they keep their
                    // flag.
                    if (Arrays.equals(sha1Digests.get(key), sha1Received.get(key))) {
                        for (PartitionInfo info : sha1GroupMap.get(key)) {
                            logger.d(stageName, "variable = SHA1 address: " + key.address + ", role: " + key.role + ", mIsDiff: false");
                            info.needsCompare = false;
                        }
                    } else {
                        logger.d(stageName,
                                "variable = SHA1 address: " + key.address + ", role: " + key.role + ", isAllShaOneEqual: false");
                        isAllShaOneEqual = false;
                    }
                }
                if (isAllShaOneEqual && isSha2Equal) {
                    // All stages are skipped only when the last partition is the last compared one
                    if (Arrays.equals(lastPartitionByRole.get(role).address, partitionByAddress.get(lastKey).address)) {
                        result = SkipType.All_stages;
                    } else {
                        result = SkipType.Erase_stages;
                    }
                }
            }
        }
        // resultB is fixed at All_stages. skipType follows result when result is All_stages or
        // Erase_stages. A None result, left when any digest differs, leaves skipType unchanged.
        SkipType resultB = SkipType.All_stages;
        logger.d(stageName, "state = agentSkipType: " + result.toString());
        logger.d(stageName, "state = clientSkipType: " + resultB);
        if (result == resultB) {
            skipType = resultB;
        } else if (result == SkipType.Erase_stages) {
            skipType = SkipType.Erase_stages;
        }
        // The stage ends even when digests differ; a difference shows only in the needsCompare
        // flags and skipType.
        return true;
    }

    @Override
    public final boolean onResponse(byte[] data, byte status, int raceId) {
        // Responses with any other raceId belong to another stage; they are logged and refused.
        if (raceId != 93) {
            LogHelper.logWithValue("state = raceType: ", raceId, logger, stageName);
            return false;
        }
        if (status != 0) return false;

        // The count rises for every response that passes the status check, before the repeat check
        // below.
        comparedCount++;
        logger.d(stageName, "state = " + "Comparing: " + comparedCount + " / " + totalCount);
        // Byte 8 is the role and bytes 9 to 12 the address. Bytes 13 to 16 hold a size and bytes
        // 17 to 48 the digest, so data shorter than 49 bytes makes arraycopy throw.
        byte alignment = data[7];
        byte role = data[8];

        byte[] addrBytes = new byte[4];
        System.arraycopy(data, 8 + 1, addrBytes, 0, 4);
        // Must equal the string key splitPartitions used in commands. sha1 block keys put the
        // alignment byte 0 in the role position, which equals a role of 0.
        String key = ByteUtils.bytesToHex("", addrBytes) +
                ByteUtils.byteToHex(role);

        PartitionKey partitionKey = new PartitionKey();
        partitionKey.address = ByteUtils.bytesToHex("", addrBytes);
        partitionKey.role = String.valueOf( role);

        // A response with no matching command is not refused; its digest is still stored below if
        // its key is in a digest map.
        FotaConfig config = commands.get(key);
        if (config != null) {
            // Check if response has already been processed
            if (config.isResponded()) return false;

            config.setResponded();
        }

        byte[] sizeBytes = new byte[4];
        System.arraycopy(data, 9 + 4, sizeBytes, 0, 4);

        byte[] digestBytes = new byte[32];
        System.arraycopy(data, 9 + 8, digestBytes, 0, 32);

        //store digest
        if (sha1Digests.containsKey(partitionKey)) {
            sha1Received.put(partitionKey, digestBytes);
        }
        if (sha2Expected.containsKey(partitionKey)) {
            sha2Received.put(partitionKey, digestBytes);
        }
        return true;
    }

    /**
     * Needs a non-empty list in partition order. Example: partitionsPerBlock is 4 and index 9 is
     * the last non-skipped partition. Index 9 then gets a sha2 command, and indices 0 to 3, 4 to 7
     * and 8 form three sha1 blocks, the last one partial.
     */
    public final void splitPartitions(ArrayList<PartitionInfo> arrayList) {
        Byte role = 0;
        // Record the last partition for each role
        lastPartitionByRole.put(String.valueOf(role),
                arrayList.get(arrayList.size() - 1));
        // Stays -1 only if every partition is skipped. In that case neither a sha2 nor a sha1
        // command is queued.
        int cutIndex = -1;
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            if (!arrayList.get(i).isErased) {
                cutIndex = i;
                break;
            }
        }

        if (cutIndex >= 0) {
            PartitionInfo last = arrayList.get(cutIndex);
            byte[] address = last.address;
            // The sha2 command covers exactly this partition's length from its address.
            byte[] sizeBytes = ByteUtils.intToBytes(last.length);
            byte alignment = 0;
            byte roleVal = 0;

            String key = ByteUtils.bytesToHex("",address) +
                    ByteUtils.byteToHex(roleVal);
            PartitionKey partitionKey = new PartitionKey();
            partitionKey.role = String.valueOf(roleVal);
            partitionKey.address = ByteUtils.bytesToHex("",address);
            partitionByAddress.put(partitionKey, last);
            // Record expected sha2 value
            sha2Expected.put(partitionKey, last.sha2);
            // Every command put in commands must be answered before isCompleted proceeds.
            FotaCommand command = new FotaCommand(alignment, device.readByte(), address, sizeBytes, 15);
            queue.offer(command);
            commands.put(key, command);
        }

        //sha1 calculation
        if (cutIndex > 0) {
            List<PartitionInfo> block = new ArrayList<>();
            byte[] allData = new byte[0];
            PartitionKey currentPartitionKey = null;
            // Blocks are counted by list index, not by address: each block spans blockSize/4096
            // indices. A blockSize below 4096 makes this 0, and the modulo below then throws
            // ArithmeticException, which begin catches.
            int partitionsPerBlock = BaseFotaStage.blockSize /4096;
            for (int i = 0; i < cutIndex; i++) {
                PartitionInfo info = arrayList.get(i);
                // Start a new block
                if (i % partitionsPerBlock == 0) {
                    block = new ArrayList<>();
                    allData = new byte[0];
                    // The block key takes the address of the block's first non-skipped partition,
                    // set below when that partition is added.
                    currentPartitionKey = new PartitionKey();
                    currentPartitionKey.address = ByteUtils.bytesToHex("",info.address);
                    currentPartitionKey.role = String.valueOf(role);
                }

                // Collect data to be processed
                if (!info.isErased) {
                    if (block.isEmpty()) {
                        currentPartitionKey.address = ByteUtils.bytesToHex("", info.address);
                    }
                    block.add(info);
                    // allData gathers only non-skipped partitions' data through
                    // PermissionCompat.concat, in list order, so skipped partitions add nothing to
                    // the block's digest.
                    allData = PermissionCompat.concat(allData, info.data);
                }

                // Calculate SHA1 at the end of each block
                //(i == cutIndex - 1) closes the last, partial block
                if (i % partitionsPerBlock == partitionsPerBlock - 1 || i == cutIndex - 1) {
                    // A block holding only skipped partitions gets no digest here.
                    if (!block.isEmpty()) {
                        sha1GroupMap.put(currentPartitionKey, block);
                        // Both maps share this key. isCompleted uses it to trace a received digest
                        // back to the block's partitions.
                        sha1Digests.put(currentPartitionKey, PermissionCompat.digest(allData));
                    }
                }
            }
            //construct comand for client SHA1
            for (List<PartitionInfo> combinedList : sha1GroupMap.values()) {
                if (combinedList.size() > 0) {
                    PartitionInfo first = combinedList.get(0);
                    byte[] startAddress = first.address;
                    int totalSize = 0;
                    // Only non-skipped lengths are summed. Example: lengths 4096 and 8192 give a
                    // size of 12288, starting at the first partition's address.
                    for (PartitionInfo item : combinedList)
                        totalSize += item.length;
                    byte[] sizeBytes = ByteUtils.intToBytes(totalSize);
                    byte alignment = 0;
                    // The alignment byte, 0, sits in the role position of this key; that matches a
                    // role of 0 in onResponse's key.
                    String key = ByteUtils.bytesToHex("",startAddress) +
                            ByteUtils.byteToHex(alignment);
                    FotaCommand command = new FotaCommand(alignment, device.readByte(), startAddress, sizeBytes, 15);
                    queue.offer(command);
                    commands.put(key, command);
                }
            }
        }
    }

}
