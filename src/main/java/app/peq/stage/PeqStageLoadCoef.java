/*
 * Passes the session manager and caller-given command code straight to PeqCommand.
 */
package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageLoadCoef extends PeqCommand {
    public PeqStageLoadCoef(PeqManager sessionManager, int commandCode) {
        super(sessionManager, commandCode);
    }
}
