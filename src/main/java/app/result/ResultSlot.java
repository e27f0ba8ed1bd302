package app.result;

public abstract class ResultSlot extends PendingResult {
    /**
     * These statics are shared by all subclasses, unlike the inherited per-instance fields.
     */
    public static F1.e callback2 = null;
    public static boolean ready2 = false;
}
