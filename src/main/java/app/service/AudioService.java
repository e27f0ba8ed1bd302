package app.service;

import B2.r_2;

import H2.c_2;

import I2.y_2;

import android.app.Service;

/**
 * All work here happens once, in the class initializer, when the class first loads.
 */
public abstract class AudioService extends Service {
    public static final int DEFAULT_FLAGS = 0;

    static {
        long cacheVal;
        boolean hasSign;
        int durationConstant = H2.a_2.d;
        c_2 timeUnit = c_2.SECONDS;
        cacheVal = a.a_2.B(timeUnit);
        // The low bit of cacheVal picks the unit of the remaining bits. When it is set they are
        // milliseconds, and when it is clear they are nanoseconds. For example, 2001 gives 1000
        // ms.
        hasSign = ((int) cacheVal & 1) == 1;
        long longMinVal = H2.a_2.c;
        long longMaxVal = H2.a_2.b;
        // Values equal to either bound skip the conversion.
        if (!hasSign || cacheVal == longMaxVal || cacheVal == longMinVal) {
            c_2 targetTimeUnit = c_2.MILLISECONDS;
            r_2.e(targetTimeUnit, "unit");
            if (cacheVal != longMaxVal && cacheVal != longMinVal) {
                long rawValue = cacheVal >> 1;
                c_2 sourceTimeUnit;
                if (hasSign) {
                    sourceTimeUnit = targetTimeUnit;
                } else {
                    sourceTimeUnit = c_2.NANOSECONDS;
                }
                r_2.e(sourceTimeUnit, "sourceUnit");

                targetTimeUnit.getTimeUnit$kotlin_stdlib().convert(rawValue, sourceTimeUnit.getTimeUnit$kotlin_stdlib());
            }
        }
        a.a_2.B(timeUnit);
        EarSide side = EarSide.LEFT;
        y_2.b();
    }
}
