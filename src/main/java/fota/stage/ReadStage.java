package fota.stage;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;
import image.FotaImage;
import role.FotaRole;
import stage.BaseFotaStage;
import stage.PartitionInfo;
import stage.SkipType;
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
 * Reads the image of a single device into 4 KB sectors (partitions, from the agent's partition
 * start) and asks the device which of them are erased (0x0433 per block; reply status, storage,
 * role, address, length, bitmap size (2, LE), bitmap with one bit per sector, MSB first). All
 * erased skips the compare stages, a first sector erased skips the partition compare. An image
 * larger than the partition fails with FOTA_BIN_FILE_SIZE_TOO_LARGE.
 */
public final class ReadStage extends BaseFotaStage {
    public final ByteArrayOutputStream statusStream = new ByteArrayOutputStream();
    public int totalBits;
    public int partitionNum;
    public int erasedNum;

    public ReadStage(FotaDevice device) {
        super(device);
        commandId = 0x0433;
        raceType = 0x5D;
        stageName = "13_GetPartitionEraseStatusExt";
    }

    @Override
    public final void begin() {
        logger.d("", "fota_step = Get Partition Erase Status");
        firstPartTotal = 0;
        secondPartTotal = 0;
        partitions = new LinkedHashMap<>();
        statusStream.reset();
        totalBits = 0;
        int start = device.getCommitCount();
        int address = start;
        int readByteCount = 0;
        byte[] readBuffer = new byte[4096];
        InputStream stream = device.getResponseStream();
        try {
            int n;
            while ((n = readSector(stream, readBuffer)) > 0) {
                readByteCount += 4096;
                byte[] sectorAddress = ByteUtils.intToBytes(address);
                partitions.put(ByteUtils.toHexString("", sectorAddress), new PartitionInfo(sectorAddress, readBuffer, n));
                address += 4096;
            }
        } catch (IOException e) {
            device.logError(e.getMessage());
            stop();
            device.setFailure(FotaResultCode.EXCEPTION);
            return;
        }
        FotaImage image = device.getLeaConnection();
        if (image.length > 0 && readByteCount > image.length) {
            device.logError("bin file size " + readByteCount + " is larger than the partition " + image.length);
            stop();
            device.setFailure(FotaResultCode.FOTA_BIN_FILE_SIZE_TOO_LARGE);
            return;
        }
        byte role = FotaRole.AGENT.getId();
        int requestAddress = start;
        for (int remaining = readByteCount; remaining > 0; remaining -= blockSize) {
            int length = Math.min(blockSize, remaining);
            byte[] addressBytes = ByteUtils.intToBytes(requestAddress);
            FotaCommand command = new FotaCommand(role, device.readByte(), addressBytes, ByteUtils.intToBytes(length), FotaCommand.ERASE_STATUS);
            queue.offer(command);
            commands.put(ByteUtils.toHexString("", addressBytes) + ByteUtils.byteToHex(role), command);
            requestAddress += length;
        }
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        if (status != 0 || packet.length < 19) {
            return false;
        }
        byte role = packet[8];
        byte[] address = Arrays.copyOfRange(packet, 9, 13);
        int bits = ByteUtils.bytesToInt(Arrays.copyOfRange(packet, 13, 17)) / 4096;
        int bitmapLength = ByteUtils.bytesToInt(packet[18], packet[17]);
        if (bitmapLength > packet.length - 19) {
            return false;
        }
        FotaConfig command = commands.get(ByteUtils.toHexString("", address) + ByteUtils.byteToHex(role));
        if (command == null || command.isResponded()) {
            return false;
        }
        command.markResponded();
        appendBits(statusStream, totalBits, Arrays.copyOfRange(packet, 19, 19 + bitmapLength), bits);
        totalBits += bits;
        return true;
    }

    @Override
    public final boolean isCompleted() {
        if (!super.isCompleted()) {
            return false;
        }
        byte[] bitmap = statusStream.toByteArray();
        ArrayList<PartitionInfo> list = new ArrayList<>(partitions.values());
        int limit = Math.min(totalBits, Math.min(bitmap.length * 8, list.size()));
        erasedNum = 0;
        partitionNum = list.size();
        for (int i = 0; i < limit; i++) {
            boolean erased = (bitmap[i / 8] & (128 >> (i % 8))) != 0;
            list.get(i).isErased = erased;
            if (erased) {
                erasedNum++;
            }
        }
        logger.d(stageName, "variable = erased: " + erasedNum + " / " + partitionNum);
        if (erasedNum == partitionNum) {
            skipType = SkipType.CompareErase_stages;
        } else if (list.get(0).isErased) {
            skipType = SkipType.Compare_stages;
        }
        return true;
    }
}
