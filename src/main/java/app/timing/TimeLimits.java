/*
 * Holds zero and timestamp bound constants as static finals. maxTimestamp equals Long.MAX_VALUE,
 * and minTimestampOffset is three above Long.MIN_VALUE.
 */
package app.timing;

public abstract class TimeLimits implements Comparable {

    public static final int zeroValue;           // 0
    public static final long maxTimestamp;
    public static final long minTimestampOffset;

    static {
        zeroValue = 0;
        // reads TimeConfig so that it is initialized first
        int mode = TimeConfig.mode;
        maxTimestamp = Long.MAX_VALUE;
        minTimestampOffset = -9223372036854775805L;
    }

}
