// Stand-in for the time base services' WTCScaleCommonHelper: decimal scale and rounding of time values (configurable, else the caller's default).
package kd.wtc.wtbs.common.helper;

import java.math.RoundingMode;

public class WTCScaleCommonHelper {

    private static volatile Integer accuracy;
    private static volatile RoundingMode roundingMode;

    /** Sets the configured scale / rounding mode; null goes back to the callers' defaults. */
    public static void configure(Integer scale, RoundingMode mode) {
        accuracy = scale;
        roundingMode = mode;
    }

    public static Integer getWTCAccuracy(int defaultScale) {
        Integer configured = accuracy;
        return configured != null && configured >= 0 ? configured : defaultScale;
    }

    public static RoundingMode getWTCAccuracyRoundingMode(RoundingMode defaultMode) {
        RoundingMode configured = roundingMode;
        return configured != null ? configured : defaultMode;
    }
}
