package relay;

import app.fota2.EraseStage;
import lorvevel.fota.LorvevelFotaManager;

/**
 * Programs the partner's differing sectors through the relay.
 */
public final class CompareEraseStage extends EraseStage {

    public CompareEraseStage(LorvevelFotaManager fota) {
        super(fota, 1);
    }
}
