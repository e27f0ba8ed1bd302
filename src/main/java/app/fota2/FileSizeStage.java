package app.fota2;

import app.protocol.Command;
import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;
import util.ByteUtils;

/**
 * Reclaims NV space (0x0A03) for the data the following WriteDataStage writes: the length,
 * little-endian. Role 1 goes through the partner relay.
 */
public final class FileSizeStage extends FotaCommand {
    public final short length;
    public final int role;

    public FileSizeStage(LorvevelFotaManager fota, short length, int role) {
        super(fota);
        this.length = length;
        this.role = role;
        this.name = role == 0 ? "00_ReclaimNvKey" : "00_ReclaimNvKeyRelay";
        setRole(role, 2563, 91);
    }

    @Override
    public final void enqueueRequest() {
        offer(this.name, new Command(ByteUtils.shortToBytes(length), (byte) 90, 2563));
    }
}
