/*
 * Abstract Android Service base with a shared static status value; its static initializer works
 * with a one-second Kotlin Duration and creates a Job.
 */
package app.service;

import kotlin.jvm.internal.Intrinsics;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import kotlinx.coroutines.JobKt;

import android.app.Service;

import app.timing.TimeLimits;

public abstract class AudioService extends Service {
    public static final int DEFAULT_FLAGS = 0;
    /** Read by the connection receivers' posted tasks. */
    public static int status;

    static {
        long cacheVal;
        boolean hasSign;
        int durationConstant = TimeLimits.zeroValue;
        DurationUnit timeUnit = DurationUnit.SECONDS;
        // A Kotlin Duration is an encoded long: the lowest bit marks a millisecond value (1) or a
        // nanosecond value (0), and the remaining bits hold the amount.
        cacheVal = DurationKt.toDuration(1, timeUnit);
        hasSign = ((int) cacheVal & 1) == 1;
        long longMinVal = TimeLimits.minTimestampOffset;
        long longMaxVal = TimeLimits.maxTimestamp;
        if (!hasSign || cacheVal == longMaxVal || cacheVal == longMinVal) {
            DurationUnit targetTimeUnit = DurationUnit.MILLISECONDS;
            Intrinsics.checkNotNullParameter(targetTimeUnit, "unit");
            if (cacheVal != longMaxVal && cacheVal != longMinVal) {
                // Dropping the unit bit leaves the amount, which is then converted from its stored
                // unit to milliseconds.
                long rawValue = cacheVal >> 1;
                DurationUnit sourceTimeUnit;
                if (hasSign) {
                    sourceTimeUnit = targetTimeUnit;
                } else {
                    sourceTimeUnit = DurationUnit.NANOSECONDS;
                }
                Intrinsics.checkNotNullParameter(sourceTimeUnit, "sourceUnit");

                targetTimeUnit.getTimeUnit$kotlin_stdlib().convert(rawValue, sourceTimeUnit.getTimeUnit$kotlin_stdlib());
            }
        }
        DurationKt.toDuration(1, timeUnit);
        EarSide side = EarSide.LEFT;
        JobKt.Job(null);
    }
}
