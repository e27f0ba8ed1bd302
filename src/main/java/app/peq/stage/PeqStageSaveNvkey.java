package app.peq.stage;

import app.peq.manager.PeqManager;

/**
 * Reclaim stage for a single save target, sent to the partner earbud.
 */
public final class PeqStageSaveNvkey extends PeqStageReclaimNvkey {
    public PeqStageSaveNvkey(PeqManager sessionManager, PeqSaveTarget saveTarget) {
        super(sessionManager, saveTarget);
        this.relay = true;
    }
}
