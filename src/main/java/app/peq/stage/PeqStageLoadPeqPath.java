/*
 * Like the other load stages, it only forwards its command code to PeqCommand.
 */
package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageLoadPeqPath extends PeqCommand {
    public PeqStageLoadPeqPath(PeqManager sessionManager, int commandCode) {
        super(sessionManager, commandCode);
    }
}
