/*
 * Runs peqManager.loadUiData for a record offset on a thread of its own, so the caller returns at
 * once.
 */
package app.lorvevel.control;

public final class PeqSettingLoadThread extends Thread {
    public final PeqControlImpl flow;
    public final int offset;

    public PeqSettingLoadThread(PeqControlImpl flow, int offset) {
        super();
        this.flow = flow;
        this.offset = offset;
    }

    @Override
    public final void run() {
        PeqControlImpl flow = this.flow;
        try {
            flow.peqManager.loadUiData(this.offset, PeqControlImpl.getPeqRole(), DeviceFlowManager.INSTANCE.busy);
        } catch (Exception e) {
            flow.logger.e(e);
        }
    }
}
