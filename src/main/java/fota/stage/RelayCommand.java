package fota.stage;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;
import stage.BaseFotaStage;
import stage.SkipType;
import command.FotaCommand;
import config.FotaConfig;

/**
 * Asks one earbud (role) to check the integrity of the image written to it (0x1C01; reply
 * status, role); a failed check fails the run. When the partner was found identical to the image
 * (client skip type All_stages), the agent's check lets the partner's check and state write go.
 */
public final class RelayCommand extends BaseFotaStage {
    public final byte role;

    public RelayCommand(FotaDevice device, byte role) {
        super(device);
        this.role = role;
        commandId = 0x1C01;
        raceType = 0x5D;
        stageName = role == 0 ? "04_CheckIntegrity" : "04_CheckIntegrityPartner";
    }

    @Override
    public final void begin() {
        logger.d("", "fota_step = Check Integrity");
        FotaCommand command = new FotaCommand(new byte[]{role, device.readByte()}, (byte) 0x5A, commandId);
        queue.offer(command);
        commands.put(stageName, command);
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        FotaConfig command = commands.get(stageName);
        if (command.isResponded() || packet.length < 8 || packet[7] != role) {
            return false;
        }
        command.markResponded();
        if (status != 0) {
            device.logError("integrity check failed, role: " + role);
            error = FotaResultCode.ERROR_STATUS;
        } else if (role == 0 && device.getCurrentPacket() == SkipType.All_stages) {
            skipType = SkipType.WritePartnerStateCheckIntegrity_stages;
        }
        return true;
    }
}
