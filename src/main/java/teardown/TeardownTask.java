package teardown;

import app.device2.DeviceSession;
import app.lorvevel.control.DeviceFlowManager;

import kotlinx.coroutines.Job;

/**
 * Tears the plugin's device work down when it is made: the controls' managers are released and
 * the pending job is cancelled.
 */
public final class TeardownTask {
    public TeardownTask() {
        DeviceFlowManager.INSTANCE.release();
        Job task = DeviceSession.pendingTask;
        if (task != null) {
            task.cancel(null);
            DeviceSession.pendingTask = null;
        }
    }
}
