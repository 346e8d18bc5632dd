package eventbus.android;

import eventbus.Logger;
import eventbus.MainThreadSupport;

/**
 * Contains Android-specific components usually not available in plain Java environments. Available if running on Android
 * (main Looper available).
 */
public abstract class AndroidComponents {

    /**
     * Set once at class load and final afterwards. It is null when no main Looper is found, as on
     * a plain JVM.
     */
    public static final AndroidComponents instance;
    
    static {
        instance = AndroidDetector.isMainLooperPresent() ? AndroidDetector.createAndroidComponents() : null;
    }

    public final Logger logger;
    public final MainThreadSupport mainThreadSupport;

    /**
     * Both parts are fixed at construction; the Android implementation supplies them.
     */
    public AndroidComponents(Logger logger, MainThreadSupport mainThreadSupport) {
        this.logger = logger;
        this.mainThreadSupport = mainThreadSupport;
    }

    /**
     * Returns true if {@link AndroidComponents} are available.
     */
    public static boolean isAvailable() {
        return instance != null;
    }

    /**
     * May be null if Android components are not {@link #isAvailable()}.
     */
    public static AndroidComponents getInstance() {
        return instance;
    }

}
