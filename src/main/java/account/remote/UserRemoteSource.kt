/*
 * Turns the UserApi calls into cold Flows for callers. Each flow makes one request when collected
 * and emits data only when code is 200 and data is non-null. Otherwise it throws a
 * RuntimeException carrying the server msg.
 */
package account.remote

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.base_data.main.entity.UserPublicCollectReqData
import com.torrerex.storyline.base_data.main.entity.UserReqData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UserRemoteSource {

    /**
     * Built on first access, which is the first collection of any flow, from the shared
     * RetrofitClient instance.
     */
    private val api by lazy { createApi() }

    companion object {
        private fun createApi(): UserApi {
            return RetrofitClient.retrofit.create(UserApi::class.java)
        }
    }

    fun followUser(userId: Long, isFollow:Boolean): Flow<Int> = flow {
        // The caller's own id comes from AccountManager and falls back to 0 when no user info is
        // available; getStrangerProfile does the same.
        val response = api.followUser(UserReqData(AccountManager.getUserInfo()?.userId?:0,userId, follow = isFollow))
        if (response.code == 200) {
            response.data?.let { emit(it) }
        } else {
            throw RuntimeException(response.msg)
        }
    }

    /**
     * 获取用户收藏列表
     */
    fun getPublicCollects(userId: Long, page: Int): Flow<List<CollectRespData>> = flow {
        // The page size is fixed at 20 and the user id is sent as a string.
        val response = api.getPublicCollectList(UserPublicCollectReqData(userId = userId.toString(),deviceId = IdUtils.deviceId, pageNum = page, pageSize = 20))
        if (response.code == 200) {
            response.data?.let { emit(it) }
        } else {
            throw RuntimeException(response.msg)
        }
    }

    fun getStrangerProfile(userId: Long): Flow<UserInfo> = flow {
        val response = api.getStrangerProfile(UserReqData(AccountManager.getUserInfo()?.userId?:0,userId))
        if (response.code == 200) {
            response.data?.let { emit(it) }
        } else {
            throw RuntimeException(response.msg)
        }
    }

}
