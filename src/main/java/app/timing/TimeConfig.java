package app.timing;

/**
 * Timing mode read by TimeLimits' static initializer; 0 is the only mode the code uses.
 */
public final class TimeConfig {
    public static int mode;

    private TimeConfig() {
    }
}
