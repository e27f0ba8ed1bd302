package app.connect;

import android.os.Handler;

import lorvevel.plugin.LorvevelPlugin;

/**
 * Marks a detach: while the caller destroys the connector (after waiting 1000 ms, then another
 * 500 ms), the disconnect that follows does not stop the engine.
 */
public final class DetachRequest {
    public DetachRequest() {
        LorvevelPlugin.detaching = true;
        Handler handler = LorvevelPlugin.handler;
        if (handler != null) {
            handler.postDelayed(() -> LorvevelPlugin.detaching = false, 1500L);
        }
    }
}
