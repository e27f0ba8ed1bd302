package fota;

import app.fota.FotaDevice;
import stage.BaseFotaStage;
import stage.PartitionInfo;
import command.FotaCommand;
import config.FotaConfig;
import util.ByteUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * TWS form of the sector compare: for agent (role 0) and partner (role 1) asks the SHA-256 of every
 * written sector not matched yet (0x0431); a matching sector is not programmed again. When the
 * device is connected the two sector maps are swapped, as in TwsEraseStatusStage.
 */
public final class ProgressStage extends BaseFotaStage {
    public final HashMap<String, PartitionInfo> sectorByKey = new HashMap<>();

    public ProgressStage(FotaDevice device) {
        super(device);
        commandId = 0x0431;
        raceType = 0x5D;
        stageName = "25_TwsCompareSectors";
    }

    @Override
    public final void begin() {
        logger.d("", "fota_step = TWS Compare Sectors");
        sectorByKey.clear();
        int toProgram = queueRole((byte) 0, device.isConnected() ? partnerPartitions : agentPartitions);
        toProgram += queueRole((byte) 1, device.isConnected() ? agentPartitions : partnerPartitions);
        firstPartTotal = commands.size();
        secondPartTotal = toProgram;
    }

    private int queueRole(byte role, LinkedHashMap<String, PartitionInfo> sectors) {
        int toProgram = 0;
        for (PartitionInfo info : sectors.values()) {
            if (!info.needsCompare) {
                continue;
            }
            toProgram++;
            if (info.isErased) {
                continue;
            }
            String key = ByteUtils.toHexString("", info.address) + ByteUtils.byteToHex(role);
            FotaCommand command = new FotaCommand(role, device.readByte(), info.address, ByteUtils.intToBytes(info.length), FotaCommand.HASH);
            queue.offer(command);
            commands.put(key, command);
            sectorByKey.put(key, info);
        }
        return toProgram;
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        if (status != 0 || packet.length < 49) {
            return false;
        }
        String key = ByteUtils.toHexString("", Arrays.copyOfRange(packet, 9, 13)) + ByteUtils.byteToHex(packet[8]);
        FotaConfig command = commands.get(key);
        if (command == null || command.isResponded()) {
            return false;
        }
        command.markResponded();
        PartitionInfo info = sectorByKey.get(key);
        if (Arrays.equals(info.sha2, Arrays.copyOfRange(packet, 17, 49))) {
            info.needsCompare = false;
        }
        return true;
    }
}
