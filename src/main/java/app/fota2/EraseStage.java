package app.fota2;

import app.protocol.Command;
import app.protocol.SendState;
import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;
import util.ByteUtils;

/**
 * Programs the agent's differing sectors in pieces of writeSize (0x0402: role, storage, erase,
 * address, data); the first piece of a sector has the device erase the sector first. The device
 * answers each piece with its status, role and address.
 */
public class EraseStage extends FotaCommand {
    public static final int writeSize = 1024;
    public static final int commandsPerSector = FotaCommand.sectorSize / writeSize;

    public final int role;

    public EraseStage(LorvevelFotaManager fota) {
        this(fota, 0);
    }

    protected EraseStage(LorvevelFotaManager fota, int role) {
        super(fota);
        this.role = role;
        this.name = role == 0 ? "03_EraseProgram" : "03_EraseProgramRelay";
        setRole(role, 1026, 91);
    }

    @Override
    public final void enqueueRequest() {
        int start = FotaCommand.partitionStart();
        boolean[] dirty = FotaCommand.dirtySectors[role];
        for (int i = 0; i < dirty.length; i++) {
            if (!dirty[i]) {
                continue;
            }
            int address = start + i * FotaCommand.sectorSize;
            byte[] sector = FotaCommand.sector(role, i);
            for (int offset = 0; offset < FotaCommand.sectorSize; offset += writeSize) {
                byte[] write = new byte[7 + writeSize];
                write[2] = (byte) (offset == 0 ? 1 : 0);
                System.arraycopy(ByteUtils.intToBytes(address + offset), 0, write, 3, 4);
                System.arraycopy(sector, offset, write, 7, writeSize);
                offer(FotaCommand.addressKey(address + offset), new Command(write, (byte) 90, 1026));
            }
        }
    }

    @Override
    public final SendState handleResponse(byte[] payload, byte status, int raceType) {
        String key = FotaCommand.addressKey(payload, 8);
        Command command = commands.get(key);
        if (command == null || command.state == SendState.Success || command.state == SendState.Error) {
            return SendState.NotSend;
        }
        command.state = status == 0 ? SendState.Success : SendState.Error;
        if (status != 0) {
            logger.d(this.name, "failed at " + key + ", status: " + status);
        }
        return command.state;
    }
}
