package app.coroutine;

import android.os.Handler;

/**
 * Stand-in for kotlinx-coroutines-android's HandlerContext (a dispatcher posting to an Android
 * Handler; that artifact is not in this build): the handler that RemoveCallbackOnCancel takes a
 * queued resume off again.
 */
public final class AncUserTriggerMachine {
    public final Handler handler;

    public AncUserTriggerMachine(Handler handler) {
        this.handler = handler;
    }
}
