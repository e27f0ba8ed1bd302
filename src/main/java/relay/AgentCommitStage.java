package relay;

import app.protocol.Command;
import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;

import java.io.ByteArrayOutputStream;

/**
 * The partner's storage integrity check (0x1C01) through the relay, before its state is written
 * or its commit: the layout of IntegrityCheckCommand.
 */
public final class AgentCommitStage extends FotaCommand {

    public AgentCommitStage(LorvevelFotaManager fota) {
        super(fota);
        this.name = "04_CheckIntegrityStorageRelay";
        setRole(1, 7169, 93);
    }

    @Override
    public final void enqueueRequest() {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byteOutputStream.write(FotaCommand.partitions.length);
        for (int i = 0; i < FotaCommand.partitions.length; i++) {
            byteOutputStream.write(FotaCommand.partitions[i].id);
            byteOutputStream.write(FotaCommand.partitions[i].role);
        }
        offer(this.name, new Command(byteOutputStream.toByteArray(), (byte) 90, 7169));
    }
}
