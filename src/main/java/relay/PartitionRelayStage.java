package relay;

import app.fota2.PartitionCompareStage;
import lorvevel.fota.LorvevelFotaManager;

/**
 * The partition compare of the partner's file system; the manager sets the relay ids.
 */
public final class PartitionRelayStage extends PartitionCompareStage {

    public PartitionRelayStage(LorvevelFotaManager fota) {
        super(fota);
    }
}
