package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageAction extends PeqCommand {
    public PeqStageAction(PeqManager sessionManager, int commandCode) {
        super(sessionManager, commandCode);
    }
}
