package fota.stage;

import app.fota.FotaDevice;
import role.FotaRole;
import stage.BaseFotaStage;
import stage.PartitionInfo;
import command.FotaCommand;
import config.FotaConfig;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Erases and programs every sector that differs from the image (0x0402: role, storage, erase
 * flag, address (4, LE), data; reply status, role, address). A sector already erased is only
 * programmed.
 */
public final class EraseStage extends BaseFotaStage {

    public EraseStage(FotaDevice device) {
        super(device);
        commandId = 0x0402;
        stageName = "16_ResumableEraseProgram";
    }

    @Override
    public final void begin() {
        logger.d("", "fota_step = Erase and Program");
        byte role = FotaRole.AGENT.getId();
        for (PartitionInfo info : partitions.values()) {
            if (info.needsCompare) {
                FotaCommand command = programCommand(role, device.readByte(), info);
                queue.offer(command);
                commands.put(ByteUtils.toHexString("", info.address) + ByteUtils.byteToHex(role), command);
            }
        }
        secondPartTotal = commands.size();
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        return markProgrammed(commands, packet, status);
    }

    public static FotaCommand programCommand(byte role, byte storage, PartitionInfo info) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(role);
        stream.write(storage);
        stream.write(info.isErased ? 0 : 1);
        stream.write(info.address, 0, info.address.length);
        stream.write(info.data, 0, info.data.length);
        return new FotaCommand(stream.toByteArray(), (byte) 0x5A, 0x0402);
    }

    /**
     * Marks the program request a reply (status, role, address) answers.
     */
    public static boolean markProgrammed(java.util.Map<String, FotaConfig> commands, byte[] packet, byte status) {
        if (status != 0 || packet.length < 12) {
            return false;
        }
        FotaConfig command = commands.get(ByteUtils.toHexString("", Arrays.copyOfRange(packet, 8, 12)) + ByteUtils.byteToHex(packet[7]));
        if (command == null || command.isResponded()) {
            return false;
        }
        command.markResponded();
        return true;
    }
}
