/*
 * Computes screen brightness limits and the current brightness level, and sets an activity's
 * window brightness. getMax and getMin cache the range in static fields on first use. getCurrent
 * scales the activity's brightness fraction by the maximum and falls back to the system setting.
 * On Android P and above, that system value is mapped from a linear to a gamma scale by the nested
 * GammaAlgorithm, which needs setContext before it can load its curve constants.
 */
package com.torrerex.dependencies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.torrerex.dependencies.utils.AndroidUtils;
import com.torrerex.dependencies.utils.LogUtils;
import com.torrerex.dependencies.utils.MathUtils;
import com.torrerex.dependencies.utils.MiuiBrightnessUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BrightnessCompat {

    private static final String TAG = BrightnessCompat.class.getSimpleName();

    /**
     * -1 means not yet computed; getMax fills it once under the class lock.
     */
    private static volatile int sMax = -1;

    /**
     * null means not yet computed; the first getMin call fixes the value for the process, whatever
     * max is passed later.
     */
    private static volatile Integer sMin = null;

    private static final String DIMEN = "dimen";
    private static final String ANDROID_MIUI = "android.miui";

    public static int getMax(Context context) {
        LogUtils.i(TAG, "getMax :" + sMax);
        // Double-checked locking: the volatile read skips the lock once the value is set, and the
        // second check stops two threads from both computing it.
        if (sMax == -1) {
            synchronized (BrightnessCompat.class) {
                if (sMax == -1) {
                    sMax = internalGetMax(context);
                }
            }
        }
        LogUtils.i(TAG, "getMax return " + sMax);
        return sMax;
    }

    private static int internalGetMax(Context context) {
        int brightnessOn = 255;
        try {
            // Reads PowerManager's BRIGHTNESS_ON field by reflection; if it is absent or
            // inaccessible, the default 255 stays.
            brightnessOn = (int) PowerManager.class.getDeclaredField("BRIGHTNESS_ON").get(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        // After Android R, the display's reported brightnessMaximum scales the base value, rounded
        // half up: 255 * 1.0 + 0.5 truncates to 255, while a factor of 2.0 would give 510. Any
        // failure in this block keeps the unscaled value.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            try {
                Display display = context.getDisplay();
                Method getBrightnessInfo = display.getClass().getMethod("getBrightnessInfo");
                Object invoke = getBrightnessInfo.invoke(display);
                Field brightnessMaximum = invoke.getClass().getField("brightnessMaximum");
                Object o = brightnessMaximum.get(invoke);
                if (o != null) {
                    brightnessOn = (int) (brightnessOn * (float) o + 0.5);
                }
                LogUtils.i(TAG, "brightnessMaximum" + o);
            } catch (Exception e) {
                LogUtils.e(TAG, "brightnessMaximum error", e);
            }
        }
        return brightnessOn;
    }

    public static int getMin(Context context) {
        return getMin(context.getResources(), BrightnessCompat.getMax(context));
    }


    /**
     * Copies the volatile field to a local so the fast path reads it once; the slow path returns
     * the field after the locked check.
     */
    public static int getMin(Resources resources, int on) {
        Integer min = sMin;
        if (min == null) {
            synchronized (BrightnessCompat.class) {
                if (sMin == null)
                    sMin = internalGetMin(resources, on);
            }
            return sMin;
        }
        return min;
    }

    private static int internalGetMin(Resources resources, int on) {
        int min;
        // Ranges up to 255 use a floor of 1; larger ranges take their floor from resources via
        // AndroidUtils.
        if (on <= 255) {
            min = 1;
        } else {
            min = AndroidUtils.getMinBrightness(resources);
        }
        LogUtils.i(TAG, "internalGetMin return " + min);
        return min;
    }

    public static int getCurrent(Activity activity) {
        int max = getMax(activity);
        // The activity's brightness fraction times the maximum, truncated: 0.5 with a max of 255
        // gives 127. A negative result, as from a negative fraction, means there is no usable
        // window value, so the system setting is used.
        int currentValue = (int) (max * AndroidUtils.getActivityBrightness(activity));

        if (currentValue < 0) {
            LogUtils.i(TAG, "currentValue less than 0");
            currentValue = getSystemBrightnessGammaCompat(activity);
        }

        LogUtils.i(TAG, "getCurrent " + currentValue);
        return currentValue;
    }

    /**
     * 如果是Android P及以上版本则需要对亮度进行伽马转换
     */
    private static int getSystemBrightnessGammaCompat(Context context) {
        int current = AndroidUtils.getSystemBrightness(context);
        // Before P, the raw system value is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int max = getMax(context);
            int min = getMin(context.getResources(), max);
            try {
                // setContext must come before the conversion, because the curve constants are
                // loaded through that context. If the conversion throws, MiuiBrightnessUtils does
                // it instead with the same min and max.
                GammaAlgorithm.setContext(context);
                current = GammaAlgorithm.convertLinearToGamma(current, min, max);
            } catch (Exception e) {
                e.printStackTrace();
                current = MiuiBrightnessUtils.convertLinearToGamma(current, min, max);
            }

        }
        return current;
    }

    public static class GammaAlgorithm {

        /**
         * The application context stored by setContext. It stays null until BrightnessCompat
         * converts a system value, and getScreenGammaBrightnessPercentage returns -1 while it is
         * null.
         */
        private static Context sContext;
        private static final String TAG = GammaAlgorithm.class.getSimpleName();

        private static void setContext(Context context) {
            sContext = context.getApplicationContext();
        }

        private static Context getContext() {
            return sContext;
        }

        /**
         * Curve constants keyed RI, A, B and C, filled on the first conversion and reused
         * afterwards.
         */
        private static HashMap<String, Float> mValueMap = new HashMap<String, Float>();

        public static int getScreenGammaBrightnessPercentage() {
            int gammaBright;
            int brightness;
            int maxGammaBrightness;
            if (getContext() == null) {
                return -1;
            }
            try {
                brightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException ex) {
                LogUtils.e(TAG, "error", ex);
                return -1;
            }
            gammaBright = GammaAlgorithm.convertLinearToGamma(brightness);
            maxGammaBrightness = GammaAlgorithm.getMaxScreenGammaBrightness();

            // Rounded half up: a gamma value of 128 against a gamma maximum of 255 gives 128 * 100
            // / 255 = 50.2; adding 0.5 and truncating gives 50.
            int percentage = (int) (gammaBright * 100f / maxGammaBrightness + 0.5);
            LogUtils.d(TAG, "GammaBrightness RI=" + mValueMap.get("RI") + " A= " + mValueMap.get("A") + " B= " +
                    mValueMap.get("B") + " C=" + mValueMap.get("C") + " GAMMA_SPACE_MAX = " + getMaxScreenBrightness() + " min =" + getMinScreenBrightness());
            LogUtils.d(TAG, "GammaBrightness brightness =" + brightness + " gammaBright= " + gammaBright + " max = " + getMaxScreenBrightness()
                    + "  maxGamma=" + maxGammaBrightness);
            return percentage;
        }

        private static int getMaxScreenBrightness() {
            return BrightnessCompat.getMax(getContext());
        }

        private static int getMinScreenBrightness() {
            return BrightnessCompat.getMin(getContext().getResources(), getMaxScreenBrightness());
        }

        private static int getMaxScreenGammaBrightness() {
            return convertLinearToGamma(getMaxScreenBrightness());
        }

        @SuppressLint("all")
        private static HashMap<String, Float> GammaLinearConvertValue() {
            // Filled only once; later calls return the same map even if the context changes.
            if (!mValueMap.isEmpty()) {
                return mValueMap;
            }
            float RI;
            float A;
            float B;
            float C;
            // From API 29, the constants come from dimen resources in the android.miui package,
            // and a missing one makes getFloat throw into getSystemBrightnessGammaCompat's catch.
            // Below API 29, fixed defaults are used.
            if (Build.VERSION.SDK_INT >= 29) {
                Resources resources = getContext().getResources();
                int RIt = resources.getIdentifier("config_GammaLinearConvertRValue", DIMEN, ANDROID_MIUI);
                int At = resources.getIdentifier("config_GammaLinearConvertAValue", DIMEN, ANDROID_MIUI);
                int Bt = resources.getIdentifier("config_GammaLinearConvertBValue", DIMEN, ANDROID_MIUI);
                int Ct = resources.getIdentifier("config_GammaLinearConvertCValue", DIMEN, ANDROID_MIUI);

                RI = resources.getFloat(RIt);
                A = resources.getFloat(At);
                B = resources.getFloat(Bt);
                C = resources.getFloat(Ct);
            } else {
                RI = 0.5f;
                A = 0.17883277f;
                B = 0.28466892f;
                C = 0.5599107f;
            }
            mValueMap.put("RI", RI);
            mValueMap.put("A", A);
            mValueMap.put("B", B);
            mValueMap.put("C", C);
            return mValueMap;
        }

        private static final int convertGammaToLinear(int val) {
            float ret;

            int maxBrightness = getMaxScreenBrightness();
            int minBrightness = getMinScreenBrightness();
            HashMap<String, Float> valueMap = GammaLinearConvertValue();
            // The reverse mapping of convertLinearToGamma. The value is normalized over 0..max,
            // squared relative to RI below RI or passed through the exponential above it, then
            // divided by 12, spread over min..max and capped at max.
            float normalizedVal = MathUtils.norm(0, maxBrightness, val);

            if (normalizedVal <= valueMap.get("RI"))
                ret = MathUtils.sq(normalizedVal / valueMap.get("RI"));
            else
                ret = MathUtils.exp((normalizedVal - valueMap.get("C")) / valueMap.get("A")) + valueMap.get("B");

            int tmpVal = Math.round(MathUtils.lerp(minBrightness, maxBrightness, ret / 12));
            return tmpVal > maxBrightness ? maxBrightness : tmpVal;
        }

        private static final int convertLinearToGamma(int val) {
            int maxBrightness = getMaxScreenBrightness();
            int minBrightness = getMinScreenBrightness();
            return convertLinearToGamma(val, minBrightness, maxBrightness);
        }

        private static final int convertLinearToGamma(int val, int min, int max) {
            float ret;
            int minBrightness = min;
            int maxBrightness = max;
            HashMap<String, Float> valueMap = GammaLinearConvertValue();
            // Scaled so the linear range spans 0 to 12; up to 1 the square-root branch applies,
            // above 1 the logarithmic one. Example: a position of 1/12 gives 1, so ret = sqrt(1) *
            // 0.5 with the pre-29 constants, and the lerp over 0..255 gives 127.5, which rounds to
            // 128.
            float normalizedVal = MathUtils.norm(minBrightness, maxBrightness, val) * 12;
            if (normalizedVal <= 1.0f) {
                ret = (float) (Math.sqrt(normalizedVal) * valueMap.get("RI"));
            } else {
                ret = valueMap.get("A") * MathUtils.log(normalizedVal - valueMap.get("B")) + valueMap.get("C");
            }
            // The result spans 0..max, not min..max.
            return Math.round(lerp(0, maxBrightness, ret));
        }

        /**
         * 线性插值
         */
        private static float lerp(float start, float stop, float amount) {
            return start + (stop - start) * amount;
        }
    }


    public static void setActivityBrightness(Activity activity, int brightness, int high) {
        // A zero level is raised to 1 before the division below.
        if (brightness == 0) {
            LogUtils.w(TAG, " setActivityBrightness: value=0");
            brightness = 1;

        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The window takes a fraction of high: 128 with high 255 gives about 0.502.
        float percentageOfMax = (float) (brightness * 1.0 / high);

        layoutParams.screenBrightness = percentageOfMax;
        activity.getWindow().setAttributes(layoutParams);

    }
}
