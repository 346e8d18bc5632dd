package g4

import android.content.Context

/**
 * Set-up that the payment managers run once before their first order: keeps the application
 * context and the app id that the payment SDK calls are made for.
 */
object PaySdkInitializer {
    /**
     * Null until initialize runs.
     */
    var appContext: Context? = null
        private set
    var appId: String = ""
        private set

    fun initialize(context: Context, appId: String) {
        // The application context is kept rather than the caller's, so no activity is held past
        // its end.
        appContext = context.applicationContext
        this.appId = appId
    }
}
