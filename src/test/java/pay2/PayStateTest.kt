package pay2

import account.AccountService
import app.services.ServiceRegistry
import com.torrerex.storyline.base_data.main.entity.UnlockData
import com.torrerex.storyline.base_data.main.entity.WXPayData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * The payment repository through RetrofitClient against the server stand-in: the unlock and the
 * order answer unpaid, and only the test's own setPaid unlocks the drama.
 */
@RunWith(RobolectricTestRunner::class)
class PayStateTest {

    @get:Rule
    val standIn = StandInServer()

    companion object {
        // Answers null for user, promoter and token, and ignores login changes.
        val account = object : AccountService {
            override suspend fun getUserId(): String? = null
            override suspend fun getPromoterId(): String? = null
            override suspend fun getToken(): String? = null
            override fun observeLoginState(onStateChange: () -> Unit) {}
            override suspend fun logout() {}
        }
    }

    @Before
    fun registerAccount() {
        // Registered before each test so PayState finds an AccountService.
        ServiceRegistry.register(AccountService::class.java, account)
    }

    @Test
    fun unpaidUntilTheTestPays() = runBlocking {
        val state = PayState()
        val drama = UnlockData(501, "d1001")

        assertEquals("9.90", state.getPayDetail(drama).first()!!.price)
        assertFalse(state.unlock(drama))

        // An order is made, and its query answers unpaid.
        val order = state.requestPrepay(WXPayData(501, "d1001", "")).first()!!
        assertFalse(state.queryOrder(order.tradeNo).first()!!.tradeState)
        val aliOrder = state.fetchAliPrepayInfo(WXPayData(501, "d1001", "")).first()!!
        assertFalse(state.queryOrderResult(aliOrder.tradeNo).first()!!.tradeState)

        // Marks user 501's d1001 as paid; the order made earlier then reads as paid.
        standIn.server.setPaid(501, "d1001")
        assertTrue(state.queryOrder(order.tradeNo).first()!!.tradeState)
        assertTrue(state.unlock(drama))
        // Payment is per user: user 502 stays locked.
        assertFalse(state.unlock(UnlockData(502, "d1001")))
    }
}
