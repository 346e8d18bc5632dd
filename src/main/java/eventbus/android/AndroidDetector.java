/*
 * Probes at runtime whether Android support can be used. isMainLooperPresent reaches
 * android.os.Looper only through reflection, and createAndroidComponents builds the implementation
 * through its public no-argument constructor.
 */
package eventbus.android;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

/**
 * Detects {@link AndroidComponents}, looking up the main Looper by reflection.
 */
public abstract class AndroidDetector {
    
    public static boolean isAndroidComponentsPresent() {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // reading a static field loads the implementation class
            int probe = AndroidComponentsImpl.d;
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    public static AndroidComponents createAndroidComponents() {
        try {
            int probe = AndroidComponentsImpl.d;
            // Any failure here, including errors raised while loading the class, yields null,
            // which AndroidComponents treats as not available.
            return (AndroidComponents) AndroidComponentsImpl.class.getConstructor().newInstance();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean isMainLooperPresent() {
        try {
            Class<?> looperClass = Class.forName("android.os.Looper");
            Method getMainLooper = looperClass.getDeclaredMethod("getMainLooper");
            Object mainLooper = getMainLooper.invoke(null);
            // A null main looper, or any of the caught reflection failures, counts as not running
            // on Android.
            return mainLooper != null;
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        return false;
    }

}
