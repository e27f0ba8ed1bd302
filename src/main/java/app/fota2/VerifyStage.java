package app.fota2;

import app.protocol.Command;
import app.protocol.SendState;
import base.FotaCommand;
import constants.ErrorCode;
import lorvevel.fota.LorvevelFotaManager;
import usertrigger.PermissionCompat;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Checks the agent's programmed sectors: the hash the device reports for each must be the hash of
 * the sector in the image, or the step fails.
 */
public class VerifyStage extends FotaCommand {
    public final int role;
    private final HashMap<String, Integer> sectorByKey = new HashMap<>();

    public VerifyStage(LorvevelFotaManager fota) {
        this(fota, 0);
    }

    protected VerifyStage(LorvevelFotaManager fota, int role) {
        super(fota);
        this.role = role;
        this.name = role == 0 ? "03_Verify" : "03_VerifyRelay";
        setRole(role, 1073, 93);
    }

    @Override
    public final void enqueueRequest() {
        sectorByKey.clear();
        int start = FotaCommand.partitionStart();
        boolean[] dirty = FotaCommand.dirtySectors[role];
        for (int i = 0; i < dirty.length; i++) {
            if (dirty[i]) {
                int address = start + i * FotaCommand.sectorSize;
                String key = FotaCommand.addressKey(address);
                sectorByKey.put(key, i);
                offer(key, FotaCommand.hashCommand(address, FotaCommand.sectorSize));
            }
        }
    }

    @Override
    public final SendState handleResponse(byte[] payload, byte status, int raceType) {
        String key = FotaCommand.addressKey(payload, 9);
        Command command = commands.get(key);
        Integer index = sectorByKey.get(key);
        if (command == null || index == null || command.state == SendState.Success || command.state == SendState.Error) {
            return SendState.NotSend;
        }
        if (status == 0 && Arrays.equals(FotaCommand.digestOf(payload), PermissionCompat.digest(FotaCommand.sector(role, index)))) {
            command.state = SendState.Success;
        } else {
            logger.d(this.name, "sector " + key + " differs after writing");
            this.errorCode = ErrorCode.ERROR_STATUS;
            command.state = SendState.Error;
        }
        return command.state;
    }
}
