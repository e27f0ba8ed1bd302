package app.peq.stage;

import app.peq.manager.PeqManager;

/**
 * Stage for command 9 that expects a response.
 */
public final class PeqStageCheckVersion extends PeqCommand {
    public PeqStageCheckVersion(PeqManager sessionManager) {
        super(sessionManager, 9);
        this.expectsResponse = true;
    }
}
