package app.fota2;

import app.protocol.SendState;
import base.FotaCommand;
import constants.ErrorCode;
import lorvevel.fota.LorvevelFotaManager;
import usertrigger.PermissionCompat;

import java.util.Arrays;

/**
 * Compares the hash of the whole image in the partition with the image read from the file; the
 * manager sets the ids (relayed for the partner). A different hash fails the step.
 */
public class PartitionCompareStage extends FotaCommand {

    public PartitionCompareStage(LorvevelFotaManager fota) {
        super(fota);
    }

    @Override
    public final void enqueueRequest() {
        int role = relay ? 1 : 0;
        byte[] image = FotaCommand.images[role] == null ? new byte[0] : FotaCommand.images[role];
        offer(this.name, FotaCommand.hashCommand(FotaCommand.partitionStart(), image.length));
    }

    @Override
    public final SendState handleResponse(byte[] payload, byte status, int raceType) {
        byte[] image = FotaCommand.images[relay ? 1 : 0];
        if (status == 0 && image != null && Arrays.equals(FotaCommand.digestOf(payload), PermissionCompat.digest(image))) {
            return complete(status);
        }
        logger.d(this.name, "partition differs from the image");
        this.errorCode = ErrorCode.ERROR_STATUS;
        return complete((byte) (status == 0 ? ErrorCode.ERROR_STATUS.ordinal() : status));
    }
}
