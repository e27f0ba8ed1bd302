/*
 * Runs one of three jobs chosen by taskId, all with the same Context. Id 0 hands a task with id 1
 * to a new one-thread ThreadPoolExecutor. Id 1 installs DeviceCallback's default callback with a
 * DirectExecutor, which runs work on the calling thread. Id 2 and any other id restart
 * DeviceFlowManager: they cancel the session's event channel, destroy the manager, clear the
 * channel and call init again.
 */
package app.io;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.lorvevel.control.DeviceFlowManager;
import kotlinx.coroutines.Job;
import app.device2.DeviceSession;

public final class CleanupTask implements Runnable {
    public final int taskId;
    public final Context context;

    public CleanupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public final void run() {

        int curTaskId = this.taskId;
        Context ctx = this.context;
        switch (curTaskId) {
            case 0:
                // Core size 0 with a 0 ms keep-alive lets the single worker thread end once the
                // queue is empty, leaving no thread waiting.
                Executor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue());
                executor.execute(new CleanupTask(ctx, 1));
                return;
            case 1:
                Executor[] executors = {new DirectExecutor()};

                DeviceCallback.install(ctx, executors[0], DeviceCallback.defaultCallback,
                        false);
                return;
            case 2:
            default:
                // The channel is cancelled before destroy and cleared after it. That way init
                // starts with no event channel left from the previous session.
                Job channel = DeviceSession.eventChannel;
                if (channel != null) {
                    channel.cancel(null);
                }
                DeviceSession session = DeviceSession.INSTANCE;
                DeviceSession.logMessage("pluginRepo",
                        "detachjob bef destroy in clear data and disconnect");
                DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
                manager.destroy();
                if (DeviceSession.eventChannel != null) {
                    DeviceSession.eventChannel = null;
                }
                manager.init(ctx);

        }

    }
}
