package app.fota2;

import app.protocol.Command;
import app.protocol.SendState;
import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;
import stage.SkipType;
import usertrigger.PermissionCompat;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Asks the device for the hash of every sector of a role's image and marks the sectors whose
 * flash differs. With none differing, programming and verify are skipped (All_stages). The counts
 * of the programming and verify commands weigh the progress.
 */
public final class CompareStage extends FotaCommand {
    public final int role;
    private final HashMap<String, Integer> sectorByKey = new HashMap<>();

    public CompareStage(LorvevelFotaManager fota, int role) {
        super(fota);
        this.role = role;
        this.name = role == 0 ? "03_CompareSectors" : "03_CompareSectorsRelay";
        setRole(role, 1073, 93);
    }

    @Override
    public final void enqueueRequest() {
        sectorByKey.clear();
        int start = FotaCommand.partitionStart();
        for (int i = 0; i < FotaCommand.sectorCount(role); i++) {
            int address = start + i * FotaCommand.sectorSize;
            String key = FotaCommand.addressKey(address);
            sectorByKey.put(key, i);
            offer(key, FotaCommand.hashCommand(address, FotaCommand.sectorSize));
        }
    }

    @Override
    public final SendState handleResponse(byte[] payload, byte status, int raceType) {
        String key = FotaCommand.addressKey(payload, 9);
        Command command = commands.get(key);
        Integer index = sectorByKey.get(key);
        // a reply for no pending sector, or a second one, is not this step's
        if (command == null || index == null || command.state == SendState.Success || command.state == SendState.Error) {
            return SendState.NotSend;
        }
        if (status != 0) {
            command.state = SendState.Error;
            return command.state;
        }
        boolean same = Arrays.equals(FotaCommand.digestOf(payload), PermissionCompat.digest(FotaCommand.sector(role, index)));
        FotaCommand.dirtySectors[role][index] = !same;
        command.state = SendState.Success;
        if (queue.isEmpty() && allSucceeded()) {
            int dirty = 0;
            for (boolean differs : FotaCommand.dirtySectors[role]) {
                if (differs) {
                    dirty++;
                }
            }
            logger.d(this.name, "sectors to write: " + dirty);
            FotaCommand.stageTotals[role] = dirty * EraseStage.commandsPerSector;
            FotaCommand.stageOffsets[role] = dirty;
            if (dirty == 0) {
                this.skipType = SkipType.All_stages;
            }
        }
        return command.state;
    }
}
