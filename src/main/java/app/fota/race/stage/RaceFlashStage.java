package app.fota.race.stage;

import java.util.Arrays;
import java.util.HashMap;

import app.fota.race.RaceFotaManager;
import app.protocol.Command;
import app.protocol.SendState;
import base.FotaCommand;
import constants.ErrorCode;
import usertrigger.PermissionCompat;
import util.ByteUtils;

/**
 * The flash work on one earbud's image, sector by sector (FotaCommand.sectorSize, the last one
 * filled up with 0xFF), by mode: 0 compares the hash of every sector with the flash (0x0431) and
 * marks the differing ones (none: All_stages); 1 programs the differing ones (0x0402, the first
 * piece of a sector erasing it), watched by the long-packet timer; 2 checks their hash again, a
 * different one fails.
 */
public final class RaceFlashStage extends RaceCommandStage {
    public static final int writeSize = 1024;

    public final int mode;
    private final HashMap<String, Integer> sectorByKey = new HashMap<>();

    public RaceFlashStage(RaceFotaManager manager, byte role, int mode) {
        super(manager, role, mode == 1 ? 1026 : 1073, mode == 1 ? 0x5B : 0x5D);
        this.mode = mode;
    }

    private int partitionStart() {
        return role == 0 ? manager.agentPartition : manager.partnerPartition;
    }

    private byte[] sector(int index) {
        byte[] data = new byte[FotaCommand.sectorSize];
        Arrays.fill(data, (byte) 0xFF);
        byte[] image = manager.images[role];
        int offset = index * FotaCommand.sectorSize;
        System.arraycopy(image, offset, data, 0, Math.min(FotaCommand.sectorSize, image.length - offset));
        return data;
    }

    @Override
    public final void prepare() {
        sectorByKey.clear();
        boolean[] dirty = manager.dirty[role];
        for (int i = 0; i < dirty.length; i++) {
            int address = partitionStart() + i * FotaCommand.sectorSize;
            String key = FotaCommand.addressKey(address);
            if (mode == 0 || dirty[i] && mode == 2) {
                sectorByKey.put(key, i);
                offer(key, FotaCommand.hashCommand(address, FotaCommand.sectorSize));
            } else if (dirty[i]) {
                byte[] data = sector(i);
                for (int offset = 0; offset < FotaCommand.sectorSize; offset += writeSize) {
                    byte[] write = new byte[7 + writeSize];
                    write[2] = (byte) (offset == 0 ? 1 : 0);
                    System.arraycopy(ByteUtils.intToBytes(address + offset), 0, write, 3, 4);
                    System.arraycopy(data, offset, write, 7, writeSize);
                    offer(FotaCommand.addressKey(address + offset), new Command(write, (byte) 0x5A, 1026));
                }
            }
        }
    }

    @Override
    public final void start() {
        super.start();
        if (mode == 1) {
            manager.startLongPacketTimer();
        }
    }

    @Override
    public final boolean handle(byte[] payload, byte status) {
        if (mode == 1) {
            return complete(FotaCommand.addressKey(payload, 8), status);
        }
        String key = FotaCommand.addressKey(payload, 9);
        Command command = commands.get(key);
        Integer index = sectorByKey.get(key);
        if (command == null || index == null || command.state == SendState.Success) {
            return false;
        }
        boolean same = status == 0 && Arrays.equals(FotaCommand.digestOf(payload), PermissionCompat.digest(sector(index)));
        if (mode == 0) {
            if (!complete(key, status)) {
                return false;
            }
            manager.dirty[role][index] = !same;
            if (pending.isEmpty() && isCompleted()) {
                int differing = 0;
                for (boolean differs : manager.dirty[role]) {
                    if (differs) {
                        differing++;
                    }
                }
                logger.d(tag, "sectors to write: " + differing);
                if (differing == 0) {
                    skipType = RaceSkipType.All_stages;
                }
            }
            return true;
        }
        if (!same) {
            logger.d(tag, "sector " + key + " differs after writing");
            error = ErrorCode.ERROR_STATUS;
        }
        byte result = same ? 0 : status == 0 ? (byte) ErrorCode.ERROR_STATUS.ordinal() : status;
        return complete(key, result);
    }
}
