package app.fota2;

import app.protocol.Command;
import app.protocol.SendState;
import base.FotaCommand;
import constants.ErrorCode;
import lorvevel.fota.LorvevelFotaManager;
import stage.SkipType;
import usertrigger.PermissionCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads a role's image from the stream and asks the device for the hash of as many bytes at the
 * start of the partition. The same hash means the image is already in the flash: the sector
 * compare and the programming are skipped (CompareErase_stages), the verify still runs. Every
 * sector starts out as differing.
 */
public final class StreamCompareStage extends FotaCommand {
    public final InputStream stream;
    public final int role;

    public StreamCompareStage(LorvevelFotaManager fota, InputStream stream, int role) {
        super(fota);
        this.stream = stream;
        this.role = role;
        this.name = role == 0 ? "02_CompareImage" : "02_CompareImageRelay";
        setRole(role, 1073, 93);
    }

    @Override
    public final void enqueueRequest() {
        byte[] image = new byte[0];
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[FotaCommand.sectorSize];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            stream.close();
            image = out.toByteArray();
        } catch (Exception e) {
            // a missing stream fails the step when its reply comes
            logger.e(e);
            this.errorCode = ErrorCode.EXCEPTION;
        }
        logger.d(this.name, "image size: " + image.length);
        FotaCommand.images[role] = image;
        int sectors = FotaCommand.sectorCount(role);
        boolean[] dirty = new boolean[sectors];
        Arrays.fill(dirty, true);
        FotaCommand.dirtySectors[role] = dirty;
        FotaCommand.stageTotals[role] = sectors * EraseStage.commandsPerSector;
        FotaCommand.stageOffsets[role] = sectors;
        Command command = FotaCommand.hashCommand(FotaCommand.partitionStart(), image.length);
        offer(this.name, command);
    }

    @Override
    public final SendState handleResponse(byte[] payload, byte status, int raceType) {
        logger.d(this.name, "resp status: " + status);
        if (status == 0 && Arrays.equals(FotaCommand.digestOf(payload), PermissionCompat.digest(FotaCommand.images[role]))) {
            logger.d(this.name, "image already in the flash");
            this.skipType = SkipType.CompareErase_stages;
        }
        return complete(status);
    }
}
