package app.peq.stage;

import app.peq.manager.PeqManager;

/**
 * Stage for command 9 (save the PEQ path), sent to the partner earbud.
 */
public final class PeqStageCheckVersion extends PeqCommand {
    public PeqStageCheckVersion(PeqManager sessionManager) {
        super(sessionManager, 9);
        this.relay = true;
    }
}
