package app.config

import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.net.SessionManager
import drama.main.api.MainApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Hands SessionManager its session-create call and opens the signed session once consent is
 * given; onReady runs after the attempt, whether it succeeded or not.
 */
object SessionInitializer {
    val instance: SessionInitializer get() = this
    /**
     * MainScope runs on the main thread, so onReady is called there.
     */
    private val scope = MainScope()

    fun initialize(onReady: () -> Unit = {}) {
        val api = RetrofitClient.retrofit.create(MainApi::class.java)
        // The call is registered before the launch, so it is in place when init runs.
        SessionManager.setApiCall { key, nonce, timestamp, deviceId, deviceModel ->
            val data = api.sessionCreate(key, nonce, timestamp, deviceId, deviceModel)?.data
            val id = data?.sessionId
            val serverKey = data?.serverEphemeralPublicKey
            // A reply missing either the session id or the server key counts as no session.
            if (id.isNullOrEmpty() || serverKey.isNullOrEmpty()) null else id to serverKey
        }
        scope.launch {
            // A failure is only logged, and onReady still runs after it.
            runCatching { SessionManager.initWithDefaults() }
                .onFailure { LogUtils.eTag("SessionInitializer", "session init failed", it) }
            onReady()
        }
    }
}
