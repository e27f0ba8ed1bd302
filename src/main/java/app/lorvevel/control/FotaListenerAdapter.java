package app.lorvevel.control;

import android.os.Handler;

import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.FotaStatus;

import app.fota.race.RaceFotaManager;
import base.FotaCommand;
import constants.CommandAction;
import constants.ErrorCode;
import lorvevel.fota.LorvevelFotaListener;
import lorvevel.fota.LorvevelFotaManager;
import role.FotaRole;
import state.DualAction;
import state.FotaEvents;
import state.SingleAction;
import state.SingleFotaInfo;

/**
 * Listener on the events of a 1562 or 155x FOTA manager, by kind: 0 the RaceFotaManager itself
 * and 2 the LorvevelFotaManager itself (their follow-up: a failure or the end of a queue becomes
 * the status the controls get), 1 a FotaControlImpl and 3 a Lorvevel1562FotaControl (the results
 * of their version queries, which wake the waiting request).
 */
public final class FotaListenerAdapter implements LorvevelFotaListener {
    public final int kind;
    public final Object target;

    public FotaListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFailed(CommandAction action, ErrorCode error, FotaStatus status) {
        switch (kind) {
            case 0: {
                RaceFotaManager manager = (RaceFotaManager) target;
                manager.flowActive = false;
                manager.statusListenerRegistry.notifyStatus(status);
                break;
            }
            case 1: {
                FotaControlImpl control = (FotaControlImpl) target;
                synchronized (control.flowLockObject) {
                    control.flowLockObject.notify();
                }
                break;
            }
            case 2: {
                LorvevelFotaManager manager = (LorvevelFotaManager) target;
                LorvevelFotaManager.isQueueStarted = false;
                manager.dualAction = DualAction.UNKNOWN;
                manager.singleAction = SingleAction.UNKNOWN;
                manager.eventRegistry.notifyStatus(status);
                break;
            }
            default: {
                Lorvevel1562FotaControl control = (Lorvevel1562FotaControl) target;
                synchronized (control.flowMonitor) {
                    control.flowMonitor.notify();
                }
                break;
            }
        }
    }

    @Override
    public final void onAction(SingleAction action) {
        if (kind == 2) {
            ((LorvevelFotaManager) target).notifySingleAction(action);
        }
    }

    /**
     * The queue ran empty: a cancel ends as USER_CANCELLED, an update found complete after its commit
     * as STATUS_SUCCEED; after a commit the state is queried again.
     */
    @Override
    public final void onFinished() {
        if (kind != 2) {
            return;
        }
        LorvevelFotaManager manager = (LorvevelFotaManager) target;
        if (manager.dualAction == DualAction.Cancel || manager.singleAction == SingleAction.Cancel) {
            manager.dualAction = DualAction.UNKNOWN;
            manager.singleAction = SingleAction.UNKNOWN;
            manager.eventRegistry.notifyStatus(FotaStatus.USER_CANCELLED);
        } else if (manager.dualAction == DualAction.FotaComplete || manager.singleAction == SingleAction.FotaComplete) {
            manager.dualAction = DualAction.UNKNOWN;
            manager.singleAction = SingleAction.UNKNOWN;
            // an idle device is a success only after a commit
            if (FotaCommand.isDoingCommit) {
                FotaCommand.isDoingCommit = false;
                manager.eventRegistry.notifyStatus(FotaStatus.STATUS_SUCCEED);
            }
        } else if ((manager.dualAction == DualAction.TwsCommit || manager.singleAction == SingleAction.Commit) && FotaCommand.isDoingCommit) {
            // the commit is in: the state the device reports next tells whether it took
            manager.hasCompleted = true;
            Handler handler = new Handler(manager.connectionManager.context.getMainLooper());
            handler.postDelayed(() -> {
                if (manager.transport.isReady()) {
                    if (manager.isDual) {
                        manager.queryDualFotaInfo();
                    } else {
                        manager.querySingleFotaInfo();
                    }
                }
            }, 1000L);
        }
    }

    @Override
    public final void onFwVersion(FotaRole role, String version) {
        if (kind != 1) {
            return;
        }
        FotaControlImpl control = (FotaControlImpl) target;
        if (role == FotaRole.AGENT) {
            control.leftVersion = version;
        } else {
            control.rightVersion = version;
        }
        if (!control.dualTarget || control.leftVersion != null && control.rightVersion != null) {
            synchronized (control.flowLockObject) {
                control.fotaInfo = new FotaInfo(control.leftVersion, control.rightVersion);
                control.flowLockObject.notify();
            }
        }
    }

    @Override
    public final void onFileSystemUpdate(boolean needToUpdate) {
        if (kind == 3) {
            ((Lorvevel1562FotaControl) target).isFileSystemNeeded = needToUpdate;
        }
    }

    @Override
    public final void onSingleFotaInfo(SingleFotaInfo info) {
        if (kind != 3) {
            return;
        }
        Lorvevel1562FotaControl control = (Lorvevel1562FotaControl) target;
        synchronized (control.flowMonitor) {
            control.fotaStatus = info;
            control.dfuVersionA = info.version;
            if (!control.isAgentTarget) {
                control.fotaInfo = new FotaInfo(control.dfuVersionA, null);
                control.flowMonitor.notify();
            }
        }
    }

    @Override
    public final void onDualFotaInfo(FotaEvents info) {
        if (kind != 3) {
            return;
        }
        Lorvevel1562FotaControl control = (Lorvevel1562FotaControl) target;
        synchronized (control.flowMonitor) {
            control.dataState = info;
            control.dfuVersionA = info.agentVersion;
            control.dfuVersionB = info.partnerVersion;
            control.fotaInfo = new FotaInfo(control.dfuVersionA, control.dfuVersionB);
            control.flowMonitor.notify();
        }
    }

    @Override
    public final void onFsVersion(FotaRole role, String version) {
        if (kind != 3) {
            return;
        }
        Lorvevel1562FotaControl control = (Lorvevel1562FotaControl) target;
        synchronized (control.flowMonitor) {
            if (role == FotaRole.AGENT) {
                control.rofsVersionA = version;
            } else {
                control.rofsVersionB = version;
            }
            // a dual query waits for both earbuds
            if (!control.isAgentTarget || control.rofsVersionA != null && control.rofsVersionB != null) {
                control.rofsInfo = new RofsInfo(control.rofsVersionA, control.rofsVersionB);
                control.flowMonitor.notify();
            }
        }
    }
}
