package fota;

import app.fota.FotaDevice;
import fota.stage.EraseStage;
import stage.BaseFotaStage;
import stage.PartitionInfo;
import command.FotaCommand;
import util.ByteUtils;

import java.util.LinkedHashMap;

/**
 * TWS form of the erase and program: every sector of agent (role 0) and partner (role 1) that
 * differs from the image is erased (unless it is erased already) and programmed (0x0402).
 */
public final class EraseProgressStage extends BaseFotaStage {

    public EraseProgressStage(FotaDevice device) {
        super(device);
        commandId = 0x0402;
        stageName = "26_TwsResumableEraseProgram";
    }

    @Override
    public final void begin() {
        logger.d("", "fota_step = TWS Erase and Program");
        queueRole((byte) 0, device.isConnected() ? partnerPartitions : agentPartitions);
        queueRole((byte) 1, device.isConnected() ? agentPartitions : partnerPartitions);
        secondPartTotal = commands.size();
    }

    private void queueRole(byte role, LinkedHashMap<String, PartitionInfo> sectors) {
        for (PartitionInfo info : sectors.values()) {
            if (info.needsCompare) {
                FotaCommand command = EraseStage.programCommand(role, device.readByte(), info);
                queue.offer(command);
                commands.put(ByteUtils.toHexString("", info.address) + ByteUtils.byteToHex(role), command);
            }
        }
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        return EraseStage.markProgrammed(commands, packet, status);
    }
}
