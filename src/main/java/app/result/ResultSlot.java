package app.result;

import callback.ResultCallback;

public abstract class ResultSlot extends PendingResult {
    /**
     * These statics are shared by all subclasses, unlike the inherited per-instance fields.
     */
    public static ResultCallback callback2 = null;
    public static boolean ready2 = false;
    public static final PendingResult pushResult = EqPayloadResult.sentinelII;
}
