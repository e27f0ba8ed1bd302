package app.lorvevel.control;

import com.lorvevel.sdk.api.utils.FotaStatus;

import lorvevel.fota.LorvevelFotaListener;
import role.FotaRole;

/**
 * The 1562 control's listener in the shared status registry: progress and status go to the
 * control's listeners, the status also to DeviceFlowManager. A transfer that is in reports 100
 * and STATUS_REBOOT.
 */
public final class FotaLockListener implements LorvevelFotaListener {
    public final Lorvevel1562FotaControl control;

    public FotaLockListener(Lorvevel1562FotaControl control) {
        this.control = control;
    }

    @Override
    public final void onProgress(int progress, FotaRole role) {
        control.progress = progress;
        Lorvevel1562FotaControl.notifyProgress(control, progress);
    }

    @Override
    public final void onStatus(FotaStatus status) {
        control.logger.d("AB1562FotaControl", "function = onStatus: " + status);
        DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
        dfmInstance.fotaStatus = status;
        if (status != FotaStatus.STATUS_STARTED && status != FotaStatus.STATUS_REBOOT) {
            dfmInstance.ready = false;
        }
        Lorvevel1562FotaControl.notifyStatus(control, status);
        synchronized (control.flowMonitor) {
            control.flowMonitor.notify();
        }
    }

    @Override
    public final void onResumed() {
        onProgress(100, FotaRole.AGENT);
        onStatus(FotaStatus.STATUS_REBOOT);
    }

    @Override
    public final void onCompleted() {
        control.logger.d("AB1562FotaControl", "function = onCompleted");
    }
}
