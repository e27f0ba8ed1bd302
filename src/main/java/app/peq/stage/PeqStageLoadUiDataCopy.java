/*
 * Behaves exactly like PeqStageLoadUiData; the subclass only gives it its own type.
 */
package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageLoadUiDataCopy extends PeqStageLoadUiData {
    public PeqStageLoadUiDataCopy(PeqManager sessionManager, byte[] data) {
        super(sessionManager, data);
    }
}
