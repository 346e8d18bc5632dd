/*
 * Records the user's chosen interest types. It tracks one analytics event per type, then sends all
 * of them to the server in a single request, and saves them locally when that request throws.
 */
package app.homescreen

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqPutPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import kotlinx.coroutines.CoroutineScope
import app.network.UserApi

internal class UploadInterestsLambda(
    private val users: List<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 上报兴趣类型点击事件
        users.forEach {
            // One app_preference event is sent per entry, so duplicate entries in users produce
            // duplicate events.
            OneTrackAnalytics.track(
                "app_preference",
                mapOf(
                    "content" to it,
                    "click_type" to "increase"
                )
            )
        }

        val userId = IdUtils.getUserIdByBlocked()
        val deviceId = IdUtils.deviceId

        val list = users.map {
            // Every interest is sent with the fixed value 1 as its second field.
            UserInfo.Bean(it, 1)
        }

        // Any Throwable from creating the API or making the call is caught. The same Bean list is
        // then passed to savePending instead of being rethrown.
        try {
            RetrofitClient.retrofit
                .create(UserApi::class.java)
                .updatePerType(ReqPutPerType(userId, deviceId, list))
        } catch (e: Throwable) {
            // 上传失败时交由本地保存
            InterestRepository.savePending(list)
        }
    }
}
