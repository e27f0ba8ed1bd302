package app.task;

import app.result.PendingResult;
import callback.ResultCallback;

/**
 * Fails the call waiting on a slot with the code and message (kind 1, the only kind posted).
 */
public final class ErrorTask implements Runnable {
    public final String message;
    public final PendingResult slot;
    public final String code;
    public final int kind;

    public ErrorTask(String message, PendingResult slot, String code, int kind) {
        this.message = message;
        this.slot = slot;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // As in ResultDispatchTask, an exception from the callback (a call already answered) is
        // swallowed.
        try {
            ResultCallback callback = slot.callback;
            if (callback != null) {
                callback.error(code, message, null);
            }
        } catch (Exception ignored) {
        }
        // The call is answered: a later payload waits for the next call instead of answering it twice.
        slot.callback = null;
    }
}
