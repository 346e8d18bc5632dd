/*
 * Holds a user preference list that has not been uploaded yet and sends it once the network is
 * connected. savePending stores the list as JSON in MMKV and registers a connectivity observer,
 * which starts uploadPending on the IO dispatcher whenever the device is connected. clearPending
 * drops both the stored list and the observer together.
 */
package splash

import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqPutPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

import app.network.UserApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LaunchPolicyChecker {

    private fun createStore() =
        MMKV.mmkvWithID("pending_preference", MMKV.SINGLE_PROCESS_MODE)

    /**
     * Created on first use, so the MMKV store is opened only when a pending list is first saved or
     * read.
     */
    private val prefs by lazy { createStore() }
    private fun getStore() = prefs

    /**
     * 保存偏好列表到本地存储中，设置待执行任务并加入网络观察
     *
     * @param reqList 需要保存的偏好用户信息列表
     */
    fun savePending(reqList: List<UserInfo.Bean>) {
        // Writing under the same key replaces any earlier pending list instead of merging with it.
        getStore().encode("pending_preference_list", GsonUtils.toJson(reqList))
        NetworkConnectivityReceiver.observer("PendingPreferenceUploader", ConnectivityUploadObserver())
    }

    /**
     * 异步上传本地暂存的用户偏好数据至服务器。
     *
     * 数据无法解析或为空时直接清除暂存；请求成功后清除暂存并取消网络观察，失败则保留以便下次重试
     */
    suspend fun uploadPending() {
        val store = getStore()
        val rawStr = store.decodeString("pending_preference_list", null) ?: return
        val reqList: List<UserInfo.Bean> = try {
            // The TypeToken keeps the element type so that items come back as UserInfo.Bean, and a
            // null parse result fails the !! and is treated like unreadable data.
            GsonUtils.fromJson<List<UserInfo.Bean>>(rawStr, PendingPreferenceListType().type)!!
        } catch (e: Exception) {
            clearPending()
            return
        }
        if (reqList.isEmpty()) {
            clearPending()
            return
        }
        // An exception makes this a failure, which keeps both the list and the observer so the
        // next connected event retries, and the returned response is not inspected.
        val result = runCatching {
            val apiService = RetrofitClient.retrofit.create(UserApi::class.java)
            apiService.updatePerType(
                ReqPutPerType(
                    IdUtils.userIdByBlocked,
                    IdUtils.deviceId,
                    reqList
                )
            )
        }

        if (result.isSuccess) {
            clearPending()
        }
    }

    private fun clearPending() {
        getStore().remove("pending_preference_list")
        NetworkConnectivityReceiver.observer("PendingPreferenceUploader", null)
    }

    class PendingPreferenceListType : TypeToken<List<UserInfo.Bean>>()

    class ConnectivityUploadObserver : NetworkConnectivityObserver {
        override fun onConnectivityChange(context: Context?, intent: Intent?) {
            if (NetworkUtils.isConnected()) {
                CoroutineScope(Dispatchers.IO).launch {
                    uploadPending()
                }
            }
        }
    }
}
