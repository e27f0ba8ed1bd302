package app.lorvevel.control;

import app.fota.FotaResultCode;

import com.lorvevel.sdk.api.utils.FotaStatus;

import role.FotaRole;

/**
 * What a 1568 FOTA manager reports, passed on to its control: kind 0 target is an
 * Ab1568FotaControl, any other kind a RelayFotaControl. Progress goes to the control's progress
 * listeners; errors, the finished transfer (STATUS_REBOOT) and a successful commit
 * (STATUS_SUCCEED) become the FOTA status. A result code maps to the status of the same ordinal.
 */
public final class FotaListener {
    public final int kind;
    public final Object target;

    public FotaListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onProgress(int progress, FotaRole role) {
        switch (kind) {
            case 0: {
                Ab1568FotaControl control = (Ab1568FotaControl) target;
                control.logger.d("AB1568FotaControl", "function = onProgressChanged(" + progress + ", " + role + ")");
                control.progress = progress;
                control.notifyProgress(progress);
                break;
            }
            default: {
                RelayFotaControl control = (RelayFotaControl) target;
                control.logger.d("AB1568RelayFotaControl", "function = onProgressChanged(" + progress + ", " + role + ")");
                control.progress = progress;
                control.notifyProgress(progress);
                break;
            }
        }
    }

    public final void onError(FotaResultCode code) {
        updateStatus(FotaStatus.values()[code.ordinal()], "onError(" + code + ")");
    }

    /**
     * The image is transferred and checked on every target; the update waits for the commit.
     */
    public final void onFinalStateReached() {
        switch (kind) {
            case 0:
                ((Ab1568FotaControl) target).progress = 100;
                break;
            default:
                ((RelayFotaControl) target).progress = 100;
                break;
        }
        updateStatus(FotaStatus.STATUS_REBOOT, "onTransferCompleted()");
    }

    public final void onCommitSuccess() {
        updateStatus(FotaStatus.STATUS_SUCCEED, "onCommitSucceeded()");
    }

    public final void onRoleSwitchDone() {
        log("onRoleSwitchDone()");
    }

    /**
     * The device dropped the link after the commit, to boot the new firmware.
     */
    public final void onCommitDisconnected() {
        log("onCommitDisconnected()");
    }

    private void updateStatus(FotaStatus status, String function) {
        log(function);
        DeviceFlowManager.INSTANCE.fotaStatus = status;
        switch (kind) {
            case 0:
                Ab1568FotaControl.notifyStatus((Ab1568FotaControl) target, status);
                break;
            default:
                RelayFotaControl.notifyStatus((RelayFotaControl) target, status);
                break;
        }
    }

    private void log(String function) {
        switch (kind) {
            case 0:
                ((Ab1568FotaControl) target).logger.d("AB1568FotaControl", "function = " + function);
                break;
            default:
                ((RelayFotaControl) target).logger.d("AB1568RelayFotaControl", "function = " + function);
                break;
        }
    }
}
