package theme

import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.blankj.utilcode.util.Utils

/** Tells its listeners when the system's night mode changes. */
object ThemeModeNotifier {
    fun addListener(listener: () -> Unit) {
        val app = Utils.getApp()
        // Only the night bits are compared, so rotation or locale changes never call the listener.
        // The last seen mode is updated on each switch.
        var nightMode = app.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        app.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val mode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (mode != nightMode) {
                    nightMode = mode
                    listener()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onLowMemory() {
            }
        })
    }
}
