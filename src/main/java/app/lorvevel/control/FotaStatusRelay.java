package app.lorvevel.control;

import com.lorvevel.sdk.api.utils.FotaStatus;

import lorvevel.fota.LorvevelFotaListener;
import role.FotaRole;

/**
 * The 155x control's listener in the shared status registry: progress and status go to the
 * control's listeners, the status also to DeviceFlowManager. A transfer that is in reports 100
 * and STATUS_REBOOT.
 */
public final class FotaStatusRelay implements LorvevelFotaListener {
    public final FotaControlImpl control;

    public FotaStatusRelay(FotaControlImpl control) {
        this.control = control;
    }

    @Override
    public final void onProgress(int progress, FotaRole role) {
        control.progress = progress;
        FotaControlImpl.notifyProgress(control, progress);
    }

    @Override
    public final void onStatus(FotaStatus status) {
        control.logger.d("AB155xFotaControl", "function = onStatus: " + status);
        DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
        dfmInstance.fotaStatus = status;
        if (status != FotaStatus.STATUS_STARTED && status != FotaStatus.STATUS_REBOOT) {
            dfmInstance.ready = false;
        }
        FotaControlImpl.notifyStatus(control, status);
    }

    @Override
    public final void onResumed() {
        onProgress(100, FotaRole.AGENT);
        onStatus(FotaStatus.STATUS_REBOOT);
    }
}
