package fota;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;
import role.FotaRole;
import stage.BaseFotaStage;
import command.FotaCommand;
import config.FotaConfig;
import util.ByteUtils;

import java.util.Arrays;

/**
 * Per-role query of one earbud. Mode 0 reads the firmware version (0x1C07; reply status, role,
 * length, version text) and hands it to writeBytes (agent) or onDataReceived (partner).
 * Mode 1 reads the battery level (0x0CD6; reply status, role, level), reports it with notifyBatteryStatus
 * and fails with BATTERY_LEVEL_LOW below the battery threshold (getBatteryThrd).
 */
public final class AgentCommand extends BaseFotaStage {
    public final byte role;
    public final int mode;

    public AgentCommand(FotaDevice device, byte role, int mode) {
        super(device);
        this.role = role;
        this.mode = mode;
        raceType = 0x5D;
        if (mode == 0) {
            commandId = 0x1C07;
            stageName = role == FotaRole.AGENT.getId() ? "FotaStage_GetFwVersion" : "FotaStage_GetFwVersionPartner";
        } else {
            commandId = 0x0CD6;
            stageName = role == FotaRole.AGENT.getId() ? "FotaStage_GetBattery" : "FotaStage_GetBatteryPartner";
        }
    }

    @Override
    public final void begin() {
        byte[] payload = new byte[]{role};
        FotaCommand command = new FotaCommand(payload, (byte) 0x5A, commandId);
        queue.offer(command);
        commands.put(stageName, command);
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        if (status != 0) {
            logger.d(stageName, "state = resp status: " + ByteUtils.byteToHex(status));
            return false;
        }
        FotaConfig command = commands.get(stageName);
        if (command.isResponded()) {
            return false;
        }
        if (mode == 0) {
            if (packet.length < 9 || packet[7] != role || packet.length < 9 + (packet[8] & 0xFF)) {
                return false;
            }
            byte[] version = Arrays.copyOfRange(packet, 9, 9 + (packet[8] & 0xFF));
            if (role == FotaRole.AGENT.getId()) {
                device.writeBytes(version);
            } else {
                device.onDataReceived(version);
            }
        } else {
            if (packet.length < 9 || packet[7] != role) {
                return false;
            }
            int level = packet[8] & 0xFF;
            device.notifyBatteryStatus(role, level);
            int threshold = device.getBatteryThrd();
            logger.d(stageName, "variable = battery level: " + level + ", threshold: " + threshold);
            if (level < threshold) {
                device.logError("battery level is lower than threshold");
                error = FotaResultCode.BATTERY_LEVEL_LOW;
            }
        }
        command.markResponded();
        return true;
    }
}
