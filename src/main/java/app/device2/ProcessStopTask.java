package app.device2;

import lorvevel.plugin.LorvevelPlugin;
import lorvevel.plugin.DeferredActionRunnable;

import teardown.TeardownTask;

import android.os.Handler;

public final class ProcessStopTask implements Runnable {
    public final boolean stopPluginProcess;

    public ProcessStopTask(boolean stopPluginProcess) {
        this.stopPluginProcess = stopPluginProcess;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The deferred action is posted only when LorvevelPlugin.handler is set. A TeardownTask is
        // still created when requested.
        LorvevelPlugin pluginprocess = DeviceSession.pluginprocess;
        Handler handler = LorvevelPlugin.handler;
        if (handler != null) {
            handler.post(new DeferredActionRunnable(pluginprocess, 2));
        }
        if (stopPluginProcess) {
            new TeardownTask();
        }
    }
}
