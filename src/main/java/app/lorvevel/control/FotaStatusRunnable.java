package app.lorvevel.control;

import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

/**
 * Posted by a FOTA control once a transfer is started: passes the current status to that control's
 * listeners (the control's static notifyStatus).
 */
public final class FotaStatusRunnable implements Runnable {
    public final LorvevelFOTAControl handler;

    public FotaStatusRunnable(LorvevelFOTAControl handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Reads the status when run, not at construction, so the latest value is passed.
        FotaStatus fotaStatus = DeviceFlowManager.INSTANCE.fotaStatus;
        if (handler instanceof RelayFotaControl) {
            RelayFotaControl.notifyStatus((RelayFotaControl) handler, fotaStatus);
        } else if (handler instanceof Lorvevel1562FotaControl) {
            Lorvevel1562FotaControl.notifyStatus((Lorvevel1562FotaControl) handler, fotaStatus);
        } else if (handler instanceof FotaControlImpl) {
            FotaControlImpl.notifyStatus((FotaControlImpl) handler, fotaStatus);
        } else {
            Ab1568FotaControl.notifyStatus((Ab1568FotaControl) handler, fotaStatus);
        }
    }
}
