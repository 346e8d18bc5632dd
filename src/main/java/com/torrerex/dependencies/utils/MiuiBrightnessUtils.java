/*
 * Turns val within min..max into an output on a two-part curve, with a square-root segment for
 * small ratios and a logarithmic one above.
 */
package com.torrerex.dependencies.utils;

public class MiuiBrightnessUtils {
    private static final float R = 0.2f;
    private static final float A = 0.314f;
    private static final float B = 0.06f;
    private static final float C = 0.221f;

    public static final int convertLinearToGamma(int val, int min, int max) {
        float ret;
        // The MathUtils.norm result is scaled by 12, so ratios up to 1 use the sqrt branch and
        // anything larger uses the log branch.
        float ratio = MathUtils.norm(min, max, val) * 12.0f;
        if (ratio <= 1.0f) {
            ret = MathUtils.sqrt(ratio) * R;
        } else {
            ret = A * MathUtils.log(ratio - B) + C;
        }
        return Math.round(MathUtils.lerp(0.0f, max, ret));
    }
}
