package relay;

import app.fota2.VerifyStage;
import lorvevel.fota.LorvevelFotaManager;

/**
 * Checks the partner's programmed sectors through the relay.
 */
public final class CompareAllStage extends VerifyStage {

    public CompareAllStage(LorvevelFotaManager fota) {
        super(fota, 1);
    }
}
