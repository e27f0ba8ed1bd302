package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageHostAudioSaveStatus extends PeqCommand {
    public PeqStageHostAudioSaveStatus(PeqManager sessionManager, int commandCode) {
        super(sessionManager, commandCode);
    }
}
