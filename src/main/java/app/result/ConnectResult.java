package app.result;

public final class ConnectResult extends PendingResult {
    /**
     * There is one shared instance, so only one pending connect answer exists at a time.
     */
    public static final ConnectResult instance = new ConnectResult();
}
