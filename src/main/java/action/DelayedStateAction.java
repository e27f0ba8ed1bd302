package action;

import app.anc.stage.AncStage;
import app.fota.FotaManager;
import app.fota.FotaManager2;
import app.fota.LorvevelDeviceSession;
import app.fota.PacketTaskThread;
import app.fota.race.RaceFotaManager;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListenerManager;
import app.mmi.stage.MmiStage;
import lorvevel.fota.LorvevelFotaManager;
import lorvevel.gatt.GattInitThread;

/**
 * One Runnable whose action is chosen by kind; target must have the matching type, or the cast
 * throws ClassCastException. The callers post it to a handler or run it on a new thread.
 * 1: LorvevelDeviceSession resumes FOTA after the link is back (queryAfterConnected).
 * 2, 3, 4: retryAction of the long-packet timer's manager (PacketTaskThread kinds 0, 1 and 2).
 * 6: GattInitThread failed, the GATT task queue moves on.
 * 7: LorvevelMmiConnector rejected a device name; its listeners are told the run stopped.
 * 9: the same for the AB1562 control's MmiManager (app.mmi2) and its listeners.
 * 10, 12, 15: a stage retry hands the stage back to the scheduler.
 * 16: retryAction of the RaceFotaManager long-packet timer (PacketTaskThread kind 5).
 * 19: the sealing result is in, the music played for it stops.
 * 20: LorvevelFotaManager runs the single action it posted.
 */
public final class DelayedStateAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedStateAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ((LorvevelDeviceSession) target).queryAfterConnected();
                return;
            case 2:
                LorvevelDeviceSession.retryAction((LorvevelDeviceSession) ((PacketTaskThread) target).target);
                return;
            case 3:
                FotaManager2.retryAction((FotaManager2) ((PacketTaskThread) target).target);
                return;
            case 4:
                FotaManager.retryAction((FotaManager) ((PacketTaskThread) target).target);
                return;
            case 6:
                ((GattInitThread) target).connection.runNextTask();
                return;
            case 7:
                ((MmiListenerManager) ((LorvevelMmiConnector) target).device).notifyStopped("invalid device name");
                return;
            case 9:
                ((app.mmi2.MmiListenerManager) ((app.mmi2.MmiManager) target).listenerRegistry).notifyStopped("invalid device name");
                return;
            case 10:
                ((AncStage) target).sendToScheduler();
                return;
            case 11:
                ((app.mmi.command.BaseRequest) target).sendToScheduler();
                return;
            case 12:
                ((app.mmi3.MmiStage) target).sendToScheduler();
                return;
            case 15:
                ((MmiStage) target).pollCmdQueue();
                return;
            case 16:
                RaceFotaManager.retryAction((RaceFotaManager) ((PacketTaskThread) target).target);
                return;
            case 20:
                ((LorvevelFotaManager) target).runSingleAction();
                return;
            case 19: {
                DeviceControlImpl control = (DeviceControlImpl) target;
                if (control.mediaPlayer != null) {
                    control.mediaPlayer.stop();
                    control.mediaPlayer.release();
                    control.mediaPlayer = null;
                }
                return;
            }
            default:
                return;
        }
    }
}
