/*
 * Wraps a lazily built Retrofit API in two suspend calls, one reading an activity status and one
 * submitting a vote, each sending the keyword with the user's id (0 when no user info exists). Any
 * thrown Exception becomes null or ActivityEmpty.
 */
package app.telranix

import app.api.drama.TelraNixApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.TelraNixActivityReqData
import com.torrerex.storyline.base_data.video.entity.TelraNixStatusReqData
import com.torrerex.storyline.base_data.video.entity.TelraNixStatusResp
import com.torrerex.storyline.biz_account.util.AccountManager

class TelraNixRepository {
    /**
     * Built on the first getApi() call and then reused; Kotlin's default lazy mode synchronizes
     * that first build.
     */
    val apiLazy = lazy { createApi() }

    fun getApi(): TelraNixApi = apiLazy.value

    companion object {
        fun createApi(): TelraNixApi {
            return RetrofitClient.create(TelraNixApi::class.java)
        }
    }

    suspend fun fetchTelraNixStatus(keyword: String): TelraNixStatusResp? {
        return try {
            val userId = AccountManager.getUserInfo()?.userId ?: 0L
            val resp = getApi().requestTelraNixActivityStatus(
                TelraNixStatusReqData(keyword, userId)
            )
            // A non-200 code returns null, just as an exception does, so callers cannot tell the
            // two apart.
            if (resp.code == 200) resp.data else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun fetchTelraNixActivity(keyword: String, voteCount: Int): TelraNixActivityResult {
        return try {
            val userId = AccountManager.getUserInfo()?.userId ?: 0L
            val resp = getApi().requestTelraNixVote(
                TelraNixActivityReqData(keyword, userId, voteCount)
            )
            // For a non-200 code, a non-empty msg gives a failure; an empty one gives
            // ActivityEmpty. A missing URL becomes "".
            when {
                resp.code == 200 -> TelraNixActivityResult.ActivitySuccess(resp.data?.activityUrl ?: "")
                resp.msg.isNotEmpty() -> TelraNixActivityResult.ActivityFailure(resp.msg, resp.data?.activityUrl ?: "")
                else -> TelraNixActivityResult.ActivityEmpty
            }
        } catch (e: Exception) {
            TelraNixActivityResult.ActivityEmpty
        }
    }
}
