package app.result;

import callback.ResultCallback;
import bridge.PluginChannel;

import app.task.ConnectTask;
import app.prefs.DualSharedPrefs;
import app.task.ErrorTask;
import kotlin.jvm.internal.Intrinsics;

public abstract class PendingResult {
    public java.io.Serializable payload;
    public boolean ready;
    public ResultCallback callback;
    public PluginChannel methodChannel;
    public String methodName;

    /**
     * methodChannel and methodName are kept, so a later attach or flush starts again as a first
     * answer.
     */
    public final void reset() {
        callback = null;
        ready = false;
        payload = null;
    }

    public final void sendError(String code, String message) {
        Intrinsics.checkNotNullParameter(code, "code");
        DualSharedPrefs.post(new ErrorTask(message, this, code, 1));
    }

    // Before the first answer the payload goes to the callback, afterwards over the method channel.
    public final void flush() {
        if (!ready) {
            sendPending();
        } else {
            try {
                if (payload != null) {
                    DualSharedPrefs.post(new ResultDispatchTask(this, 1));
                }
            } catch (Exception _caught) {
            }
        }
    }

    public final void sendPending() {
        try {
            ResultCallback callback = this.callback;
            if (callback != null) {
                // ready is set only when a callback exists. Without one, the payload stays pending
                // and a later attach delivers it.
                ready = true;
                DualSharedPrefs.post(new ConnectTask(5, callback, this));
            }
        } catch (Exception _caught) {
            // If posting fails, the callback is told of a serialization error instead.
            DualSharedPrefs.post(new ResultDispatchTask(this, 0));
        }
    }

    public final void attach(ResultCallback result, PluginChannel methodChannel, String methodName) {
        Intrinsics.checkNotNullParameter(result, "result");
        this.methodChannel = methodChannel;
        this.methodName = methodName;
        callback = result;
        // A payload stored before attach is delivered at once. Otherwise it waits for the next
        // flush.
        if (payload != null) {
            sendPending();
        }
    }
}
