package fota.stage;

import app.fota.FotaDevice;
import app.peq.model.BytePair;
import app.protocol.Command;
import stage.BaseFotaStage;
import stage.SkipType;
import command.FotaCommand;
import config.FotaConfig;
import packet.CommandPacket;

import java.util.Arrays;

/**
 * Asks for the integrity check of the written image (0x1C01: role 0, storage); mode 1 sends it to
 * the second chip inside a relay (0x0D01, answered 0x5D with the chip's reply from byte 8).
 * stateValue turns true when the image checks out; otherwise the stage asks to skip writing the
 * partner's done state.
 */
public final class IntegrityCheckStage extends BaseFotaStage {
    public int mode;
    public boolean stateValue;

    public IntegrityCheckStage(FotaDevice device) {
        super(device);
        commandId = 0x1C01;
        raceType = 0x5D;
        stageName = "FotaStage_04_CheckIntegrity";
    }

    @Override
    public final void begin() {
        Command inner = new Command(new byte[]{0, device.readByte()}, (byte) 0x5A, commandId);
        FotaConfig command;
        if (mode == 1) {
            // no partner pair is queried here
            BytePair destination = new BytePair();
            destination.first = (byte) 0x06;
            destination.second = (byte) 0xFF;
            command = new FotaCommand(new CommandPacket(destination, inner).payload, (byte) 0x5A, 0x0D01);
        } else {
            command = new FotaCommand(inner.payload, (byte) 0x5A, commandId);
        }
        queue.offer(command);
        commands.put(stageName, command);
    }

    @Override
    public final boolean isExpectedResponse(int raceId, byte raceType) {
        if (mode == 1) {
            return raceId == 0x0D01 && raceType == 0x5D;
        }
        return super.isExpectedResponse(raceId, raceType);
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        byte[] reply = packet;
        if (mode == 1) {
            if (packet.length < 15) {
                return false;
            }
            reply = Arrays.copyOfRange(packet, 8, packet.length);
            int innerId = (reply[4] & 0xFF) | (reply[5] & 0xFF) << 8;
            if (innerId != commandId || reply[1] != this.raceType) {
                return false;
            }
        }
        FotaConfig command = commands.get(stageName);
        if (command.isResponded() || reply.length < 7) {
            return false;
        }
        command.markResponded();
        if (reply[6] == 0) {
            stateValue = true;
        } else {
            device.logError(stageName + " failed");
            skipType = SkipType.WritePartnerStateCheckIntegrity_stages;
        }
        return true;
    }
}
