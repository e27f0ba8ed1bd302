package app.fota2;

import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;
import packet.CommandPacket;

/**
 * Writes one NV key (0x0A01): the key id, then the data. Role 1 goes through the partner relay.
 */
public final class WriteDataStage extends FotaCommand {
    public final int nvKeyId;
    public final byte[] data;
    public final int role;

    public WriteDataStage(LorvevelFotaManager fota, int nvKeyId, byte[] data, int role) {
        super(fota);
        this.nvKeyId = nvKeyId;
        this.data = data;
        this.role = role;
        this.name = role == 0 ? "00_WriteNvKey" : "00_WriteNvKeyRelay";
        setRole(role, 2561, 91);
    }

    @Override
    public final void enqueueRequest() {
        offer(this.name, new CommandPacket(nvKeyId, 2, data));
    }
}
