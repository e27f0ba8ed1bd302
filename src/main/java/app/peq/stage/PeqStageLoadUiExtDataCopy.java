/*
 * Same decoding and retry rules as PeqStageLoadUiExtData; whichever constructor is used still
 * decides whether listeners are notified.
 */
package app.peq.stage;

import app.peq.manager.PeqManager;

public final class PeqStageLoadUiExtDataCopy extends PeqStageLoadUiExtData {
    public PeqStageLoadUiExtDataCopy(PeqManager sessionManager, byte[] data) {
        super(sessionManager, data);
    }

    public PeqStageLoadUiExtDataCopy(PeqManager sessionManager, byte[] data, int retryCount) {
        super(sessionManager, data, retryCount);
    }
}
