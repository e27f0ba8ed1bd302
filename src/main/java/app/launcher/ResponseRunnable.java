package app.launcher;

import app.prefs.DualSharedPrefs;
import callback.ResultCallback;

/**
 * Answers the pending EQ sheet list call with the last encoded sheet response (kind 2, the only
 * kind posted).
 */
public final class ResponseRunnable implements Runnable {
    public final ResultCallback launcher;
    public final int kind;

    public ResponseRunnable(ResultCallback launcher, int kind) {
        this.launcher = launcher;
        this.kind = kind;
    }

    @Override
    public final void run() {
        launcher.success(DualSharedPrefs.peqResponse);
    }
}
