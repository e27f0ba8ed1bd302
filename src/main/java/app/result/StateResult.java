package app.result;

public final class StateResult extends PendingResult {
    /**
     * There is one shared instance, so only one pending state answer exists at a time.
     */
    public static final StateResult instance = new StateResult();
}
