/*
 * A PeqCommand stage whose command code the caller chooses; it adds nothing else.
 */
package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageLoadAudioPath extends PeqCommand {
    public PeqStageLoadAudioPath(PeqManager sessionManager, int commandCode) {
        super(sessionManager, commandCode);
    }
}
