/*
 * A thin PeqCommand subclass; the command code comes from the constructor argument.
 */
package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageLoadNvkeyList extends PeqCommand {
    public PeqStageLoadNvkeyList(PeqManager sessionManager, int commandCode) {
        super(sessionManager, commandCode);
    }
}
