package app.lorvevel.control;

import com.lorvevel.sdk.api.ota.FotaInfo;

import role.FotaRole;
import util.ByteUtils;

/**
 * The versions a 1568 FOTA manager reads, passed on to its control (kind 0 an Ab1568FotaControl,
 * any other kind a RelayFotaControl). During requestDFUInfo the control keeps the agent's and the
 * partner's version in its two query fields; once every version it waits for is in, it builds
 * fotaInfo and wakes the waiting call. The classic and relay managers pass the version bytes as
 * hex digits (onDataReady), the LE manager as text (onMessage).
 */
public final class FotaStatusListener {
    public final int kind;
    public final Object target;

    public FotaStatusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onDataReady(byte role, String hexVersion) {
        onMessage(role, ByteUtils.hexToText(hexVersion));
    }

    public final void onMessage(byte role, String version) {
        switch (kind) {
            case 0: {
                Ab1568FotaControl control = (Ab1568FotaControl) target;
                control.logger.d("AB1568FotaControl", "function = onFwVersion(" + role + ", " + version + ")");
                synchronized (control.flowLock) {
                    if (role == FotaRole.AGENT.getId()) {
                        control.targetAddress = version;
                    } else {
                        control.firmwarePath = version;
                    }
                    if (control.targetAddress != null && (!control.dualTarget || control.firmwarePath != null)) {
                        control.fotaInfo = new FotaInfo(control.targetAddress, control.firmwarePath);
                        control.flowLock.notify();
                    }
                }
                break;
            }
            default: {
                RelayFotaControl control = (RelayFotaControl) target;
                control.logger.d("AB1568RelayFotaControl", "function = onFwVersion(" + role + ", " + version + ")");
                synchronized (control.flowLock) {
                    if (role == FotaRole.AGENT.getId()) {
                        control.rightBinPath = version;
                    } else {
                        control.leftBinPath = version;
                    }
                    if (control.rightBinPath != null && (!control.dualTarget || control.leftBinPath != null)) {
                        control.fotaInfo = new FotaInfo(control.rightBinPath, control.leftBinPath);
                        control.flowLock.notify();
                    }
                }
                break;
            }
        }
    }

    public final void onAgentIsRight(boolean agentIsRight) {
        switch (kind) {
            case 0:
                ((Ab1568FotaControl) target).logger.d("AB1568FotaControl", "function = onAgentIsRight(" + agentIsRight + ")");
                break;
            default:
                ((RelayFotaControl) target).logger.d("AB1568RelayFotaControl", "function = onAgentIsRight(" + agentIsRight + ")");
                break;
        }
    }
}
