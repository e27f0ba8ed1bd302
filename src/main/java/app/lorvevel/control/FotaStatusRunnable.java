package app.lorvevel.control;

import com.lorvevel.sdk.api.utils.FotaStatus;

public final class FotaStatusRunnable implements Runnable {
    public final Ab1568FotaControl handler;

    public FotaStatusRunnable(Ab1568FotaControl handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Reads the status when run, not at construction, so the latest value is passed.
        FotaStatus fotaStatus = DeviceFlowManager.INSTANCE.fotaStatus;
        Ab1568FotaControl.notifyStatus(handler, fotaStatus);
    }
}
