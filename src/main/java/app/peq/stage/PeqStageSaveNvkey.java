package app.peq.stage;

import app.peq.manager.PeqManager;

/**
 * Reclaim stage for a single save target that also expects a response.
 */
public final class PeqStageSaveNvkey extends PeqStageReclaimNvkey {
    public PeqStageSaveNvkey(PeqManager sessionManager, PeqSaveTarget saveTarget) {
        super(sessionManager, saveTarget);
        this.expectsResponse = true;
    }
}
