package standin

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.net.AuthInterceptor
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_video.QueuePlayerCache
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource

/**
 * Test rule: the app pointed at a fresh [AppServerStandIn] for each test (the README's "proxy" setting), stopped after it.
 * With [signedOut], AccountManager (a process-wide object) forgets an earlier test's user, as a first start leaves it.
 */
class StandInServer(private val signedOut: Boolean = false) : ExternalResource() {

    lateinit var server: AppServerStandIn

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        // start() sets the trust store, so the client below is only made after it.
        server = AppServerStandIn().start()
        forgetPooledConnections()
        // The play cards' player cache (a process-wide object) would hand an earlier test's player, bound to that
        // test's finished main looper, to a card of the same episode
        QueuePlayerCache.clear()
        if (signedOut) {
            AccountManager.mUserInfo = null
            // The login flag and the stored user are cleared as well, so neither is read back.
            AccountManager.mIsLogin = null
            runBlocking { AccountManager.mRepository.clearLocalUser() }
        }
    }

    override fun after() = server.stop()

    /** Signs [phone] in as the phone login page does: asks for a code, then enters the one this stand-in sent. */
    fun signIn(phone: String) {
        val login = LoginByPhoneViewModel()
        var sent: Boolean? = null
        // The callback sets sent to true or false; the wait below ends on either.
        login.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        login.verifyCode(server.smsCode(phone)!!) { _, _ -> }
        waitFor { login.loginSuccess }
    }

    /**
     * The app's one OkHttpClient outlives a test: a connection it keeps to an earlier stand-in would take this test's
     * requests there, and its AuthInterceptor keeps the first token it read (an earlier test's user, unknown to this
     * stand-in). Runs after [AppServerStandIn.start]: a client is made only once the stand-in has set the trust store.
     */
    private fun forgetPooledConnections() {
        // Kotlin keeps a lazy property in a field named <name>$delegate; reading value creates the
        // client if none exists yet.
        val field = RetrofitClient::class.java.getDeclaredField("okHttpClient\$delegate").apply { isAccessible = true }
        val client = (field.get(null) as Lazy<*>).value as OkHttpClient
        client.connectionPool.evictAll()
        client.interceptors.filterIsInstance<AuthInterceptor>().forEach {
            AuthInterceptor::class.java.getDeclaredField("mAuthToken").apply { isAccessible = true }.set(it, "")
        }
    }
}
