package app.channels;

import callback.ResultCallback;

/**
 * The one-shot handle of the location-permission call.
 */
public final class ActivityLauncher {
    /** Set once the pending call has been answered. */
    public static boolean locationReported;
    public static ResultCallback pendingResult;

    private ActivityLauncher() {
    }
}
