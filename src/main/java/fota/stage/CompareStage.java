package fota.stage;

import app.fota.FotaDevice;
import role.FotaRole;
import stage.BaseFotaStage;
import stage.PartitionInfo;
import command.FotaCommand;
import config.FotaConfig;
import util.ByteUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Compares, sector by sector, the written sectors the partition compare could not match (SHA-256
 * of each sector, 0x0431); a sector whose digest matches is not programmed again.
 */
public class CompareStage extends BaseFotaStage {
    public final HashMap<String, PartitionInfo> sectorByKey = new HashMap<>();

    public CompareStage(FotaDevice device) {
        super(device);
        commandId = 0x0431;
        raceType = 0x5D;
        stageName = "15_CompareSectors";
    }

    @Override
    public void begin() {
        logger.d("", "fota_step = Compare Sectors");
        sectorByKey.clear();
        int toProgram = queueRole(FotaRole.AGENT.getId(), partitions);
        firstPartTotal = commands.size();
        secondPartTotal = toProgram;
    }

    /**
     * Queues a digest request for each sector of the role not matched yet and not erased; returns
     * how many sectors are still to program.
     */
    protected final int queueRole(byte role, Map<String, PartitionInfo> sectors) {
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
