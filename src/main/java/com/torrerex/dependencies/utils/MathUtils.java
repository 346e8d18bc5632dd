package com.torrerex.dependencies.utils;

/** Float math of the brightness curves. */
public class MathUtils {
    private MathUtils() {
    }

    /** Where value lies between start and stop, as 0 to 1. */
    public static float norm(float start, float stop, float value) {
        // The result is not clamped: a value outside start..stop gives less than 0 or more than 1.
        // start == stop gives NaN or infinity.
        return (value - start) / (stop - start);
    }

    /** The value amount of the way from start to stop. */
    public static float lerp(float start, float stop, float amount) {
        // An amount outside 0..1 extrapolates beyond start or stop.
        return start + (stop - start) * amount;
    }

    public static float sq(float v) {
        return v * v;
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static float log(float v) {
        return (float) Math.log(v);
    }

    public static float exp(float v) {
        return (float) Math.exp(v);
    }
}
