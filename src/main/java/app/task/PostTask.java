package app.task;

import app.bluetooth.ErrorCallbackAdapter;
import app.lorvevel.control.DeviceFlowManager;

/**
 * Takes a job's connection callback off the connector once the job's flow has closed (kind 2,
 * the only kind posted).
 */
public final class PostTask implements Runnable {
    public final int kind;
    public final ErrorCallbackAdapter callback;

    public PostTask(int kind, ErrorCallbackAdapter callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DeviceFlowManager.INSTANCE.mLorvevelConnector.unregisterConnectionListener(callback);
    }
}
