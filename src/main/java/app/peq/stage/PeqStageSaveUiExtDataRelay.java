package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageSaveUiExtDataRelay extends PeqCommand {
    public PeqStageSaveUiExtDataRelay(PeqManager sessionManager, int commandCode) {
        super(sessionManager, commandCode);
    }
}
