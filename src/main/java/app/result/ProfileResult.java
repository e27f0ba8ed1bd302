package app.result;

public final class ProfileResult extends PendingResult {
    /**
     * There is one shared instance, so only one pending profile answer exists at a time.
     */
    public static final ProfileResult instance = new ProfileResult();
}
