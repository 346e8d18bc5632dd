package com.torrerex.dependencies.net

import account.AccountService
import android.os.Looper
import app.rank.RankApi
import app.services.ServiceRegistry
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.CommonParams
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.ReqMainTabData
import drama.main.api.MainApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.util.concurrent.TimeUnit

/**
 * The app's API interfaces through RetrofitClient against the server stand-in, pointed at it by the
 * "proxy" setting and the JVM's HTTPS proxy. RetrofitClient is one per process, so the steps run in
 * name order and the stale-token step comes last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class RetrofitClientTest {

    companion object {
        /**
         * Kept across tests: the first test starts the server, and every later test finds it set
         * and reuses it and its proxy setting.
         */
        var standIn: AppServerStandIn? = null
        /**
         * The token the account hands out. It stays null until the last step sets one the server
         * does not know.
         */
        var token: String? = null
        /**
         * Set only by logout, which the last step expects an unknown token to trigger.
         */
        var loggedOut = false

        val account = object : AccountService {
            override suspend fun getUserId(): String? = null
            override suspend fun getPromoterId(): String? = null
            override suspend fun getToken(): String? = token
            override fun observeLoginState(onStateChange: () -> Unit) {}
            override suspend fun logout() { loggedOut = true }
        }
    }

    @Before
    fun pointAppAtStandIn() {
        // Initialised in every test, before the proxy setting is written below.
        MMKV.initialize(ApplicationProvider.getApplicationContext())
        if (standIn == null) {
            standIn = AppServerStandIn().start()
            // Written only when the server is first started. Later tests rely on it still being
            // set.
            SettingUtils.put("proxy", true)
        }
        // Each test's App registers the app's own account service again.
        ServiceRegistry.register(AccountService::class.java, account)
    }

    /** Requests the stand-in received on [path] since the last call, CONNECTs skipped. */
    private fun received(path: String) = generateSequence { standIn!!.server.takeRequest(100, TimeUnit.MILLISECONDS) }
        .filter { it.method != "CONNECT" && it.requestUrl?.encodedPath == path }.toList()

    private fun openSession(api: MainApi) = runBlocking {
        // The index config carries the server's RSA key in data.cs. Any null along the chain fails
        // the test here.
        SessionManager.saveRsaKey(api.indexV2(ReqMainTabData(0L, "dev-1", "arm64", 4.0, 1L, false))!!.data!!.cs!!)
        // SessionManager calls back here to create a session, and gets the session id and the
        // server's ephemeral public key as a pair.
        SessionManager.setApiCall { key, nonce, time, deviceId, model ->
            api.sessionCreate(key, nonce, time, deviceId, model)?.data?.let { it.sessionId!! to it.serverEphemeralPublicKey!! }
        }
        SessionManager.initWithDefaults()
    }

    @Test
    fun a_rankListComesBackIntoTheAppsEntity() = runBlocking {
        // An unsigned call: no session exists yet, since openSession runs only in step b.
        val hot = RetrofitClient.create(RankApi::class.java).list(1)
        assertEquals(200, hot.code)
        assertEquals("The Last Courier", hot.data!!.first().title)
        assertEquals(1, hot.data!!.first().shortPlayRankInfo!!.currentRank)
    }

    @Test
    fun b_signedRequestCarriesSessionSignatureAndCommonParams() = runBlocking {
        val api = RetrofitClient.create(MainApi::class.java)
        openSession(api)
        assertEquals(SessionManager.State.READY, SessionManager.state)
        // Drains every queued request, including step a's list call and the session requests, so
        // single() below sees only the signed call.
        received("/drama/rank/list")
        // Added after the session exists. The signed call below must carry it as a query
        // parameter.
        CommonParams.addCommonParams("channel", "test")

        // The stand-in answers 403 unless X-Sign is the HMAC of the sorted parameters, timestamp and nonce.
        val reply = RetrofitClient.create(RankApi::class.java).list(2, page = 1)
        assertEquals(200, reply.code)
        val sent = received("/drama/rank/list").single()
        assertEquals(SessionManager.sessionId, sent.getHeader("X-Session-Id"))
        assertTrue(sent.getHeader("X-Sign")!!.matches(Regex("[0-9a-f]{64}")))
        // The nonce is 32 characters long.
        assertEquals(32, sent.getHeader("X-Nonce")!!.length)
        assertEquals("test", sent.requestUrl!!.queryParameter("channel"))
        // The test never sets "av", so RetrofitClient adds it itself.
        assertEquals("v1", sent.requestUrl!!.queryParameter("av"))
    }

    @Test
    fun c_lostSessionIsRecreatedAndTheRequestRetried() = runBlocking {
        val before = SessionManager.sessionId
        // The server forgets every session, so the next signed call is rejected once.
        standIn!!.dropSessions()
        // Drains earlier requests so that only this step's sends are counted.
        received("/drama/rank/list")

        val reply = RetrofitClient.create(RankApi::class.java).list(1)
        assertEquals(200, reply.code)
        assertNotEquals(before, SessionManager.sessionId)
        val sent = received("/drama/rank/list")
        // Exactly two sends on this path: the first with the dropped id, then the retry with the
        // new one.
        assertEquals(listOf(before, SessionManager.sessionId), sent.map { it.getHeader("X-Session-Id") })
    }

    @Test
    fun d_unknownTokenLogsTheAccountOut() {
        // Set only now, so that the earlier steps ran with no token and no logout.
        token = "stale-token"
        // The unknown token makes the call fail with an HTTP error instead of returning a body.
        val result = runCatching { runBlocking { RetrofitClient.create(RankApi::class.java).titleList() } }
        assertTrue(result.exceptionOrNull() is retrofit2.HttpException)
        // The logout is posted to the main looper. Idling runs it before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loggedOut)
    }
}
