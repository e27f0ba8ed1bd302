package androidx.startup;

/**
 * Stand-in for androidx.startup.StartupException (the startup library ships only as an AAR):
 * the unchecked exception an initializer run is wrapped in.
 */
public final class StartupException extends RuntimeException {
    public StartupException(Throwable throwable) {
        super(throwable);
    }
}
