package splash

import app.network.UserApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqPutPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo

class UpdatePreferenceTypeAction(private val list: List<UserInfo.Bean>) {

    /**
     * Upload failures never propagate; any exception from the ids or the request is caught and the
     * same list is kept by LaunchPolicyChecker.savePending,
     * which uploads it again when the network comes back.
     */
    suspend operator fun invoke() {
        runCatching {
            val uid = IdUtils.getUserIdByBlocked()
            val deviceId = IdUtils.getDeviceId()
            RetrofitClient.retrofit.create(UserApi::class.java).updatePerType(
                ReqPutPerType(
                    uid, // 用户ID
                    deviceId, // 设备ID
                    list
                )
            )

        }.onFailure { LaunchPolicyChecker.savePending(list) }
    }
}
