package fota;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;
import app.peq.model.BytePair;
import app.protocol.Command;
import fota.stage.EraseStage;
import stage.BaseFotaStage;
import stage.PartitionInfo;
import config.FotaConfig;
import util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Relay stage for the second chip: each command (argA) goes inside a relay frame (opcode, answered
 * with type ackOpcode carrying the chip's reply of type argB from byte 8). Mode 0 erases and
 * programs the second chip's image (the relay file, from the partner partition start) sector by
 * sector with argA 0x0402. expectAck makes each relayed command wait for the chip's answer.
 */
public final class FotaCommand extends BaseFotaStage {
    public int mode;
    public int opcode;
    public int ackOpcode;
    public int argA;
    public int argB;
    public boolean expectAck;

    public FotaCommand(FotaDevice device) {
        super(device);
        stageName = "FotaStage_RelayProgram";
    }

    @Override
    public final void begin() {
        commandId = opcode;
        raceType = (byte) ackOpcode;
        logger.d("", "fota_step = Relay Erase and Program");
        InputStream stream = device.openInputStream();
        int address = device.getMaxLength();
        byte[] readBuffer = new byte[4096];
        BytePair destination = new BytePair();
        destination.first = (byte) 0x06;
        destination.second = (byte) 0xFF;
        try {
            int n;
            while ((n = readSector(stream, readBuffer)) > 0) {
                byte[] sectorAddress = ByteUtils.intToBytes(address);
                PartitionInfo info = new PartitionInfo(sectorAddress, readBuffer, n);
                Command inner = new Command(EraseStage.programCommand((byte) 0, device.readByte(), info).payload, (byte) 0x5A, argA);
                FotaConfig frame = new command.FotaCommand(new packet.CommandPacket(destination, inner).payload, (byte) 0x5A, opcode);
                queue.offer(frame);
                commands.put(ByteUtils.toHexString("", sectorAddress), frame);
                address += 4096;
            }
        } catch (IOException e) {
            device.logError(e.getMessage());
            stop();
            device.setFailure(FotaResultCode.EXCEPTION);
        }
        commandWeight = commands.size();
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        if (packet.length < 14) {
            return false;
        }
        byte[] reply = Arrays.copyOfRange(packet, 8, packet.length);
        int innerId = (reply[4] & 0xFF) | (reply[5] & 0xFF) << 8;
        if (innerId != argA || reply[1] != (byte) argB || reply.length < 12 || reply[6] != 0) {
            return false;
        }
        FotaConfig command = commands.get(ByteUtils.toHexString("", Arrays.copyOfRange(reply, 8, 12)));
        if (command == null || command.isResponded()) {
            return false;
        }
        command.markResponded();
        return true;
    }

    @Override
    public final boolean isCompleted() {
        return !expectAck || super.isCompleted();
    }
}
