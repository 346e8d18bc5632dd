/*
 * Keeps a list of preference entries in an MMKV store when they still need to be sent, and sends
 * them when the network comes back. savePending writes the list as JSON and registers a reconnect
 * observer under a fixed key. On each connected event the observer runs uploadPending on an IO
 * coroutine, which posts the list through UserApi.updatePerType. Only a successful call, an
 * unreadable list or an empty list leads to clearPending, which deletes the stored list and passes
 * null for the same observer key.
 */
package app.homescreen

import android.content.Context
import android.content.Intent
import app.network.UserApi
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object InterestRepository {
    /**
     * Opened lazily, so MMKV is touched only on the first use of store.
     */
    private val storeLazy = lazy {
        MMKV.mmkvWithID("pending_preference", MMKV.SINGLE_PROCESS_MODE)
    }

    val store: MMKV
        get() = storeLazy.value

    fun savePending(reqList: List<UserInfo.Bean>) {
        store.encode("quick_preference_pending_list", GsonUtils.toJson(reqList))
        NetworkConnectivityReceiver.observer(
            "QuickPreferencePendingUploader",
            ReconnectObserver()
        )
    }

    suspend fun uploadPending() {
        // A missing key means nothing is waiting, so it returns without changing the observer
        // registration.
        val pendingStr = store.decodeString("quick_preference_pending_list", null) ?: return
        val type = object : TypeToken<List<UserInfo.Bean>>() {}.type
        // JSON that cannot be parsed would fail the same way on every reconnect, so it is dropped
        // together with the observer.
        val reqList: List<UserInfo.Bean> = try {
            GsonUtils.fromJson(pendingStr, type)
        } catch (e: Exception) {
            clearPending()
            return
        }

        if (reqList.isEmpty()) {
            clearPending()
            return
        }

        // Any exception from building or calling the API is kept in result. A failure leaves the
        // list and the observer in place, so the next connected event retries.
        val result = runCatching {
            RetrofitClient.retrofit.create(UserApi::class.java)
                .updatePerType(ReqPutPerType(IdUtils.getUserIdByBlocked(), IdUtils.getDeviceId(), reqList))
        }
        if (result.isSuccess) {
            clearPending()
        }
    }

    fun clearPending() {
        store.remove("quick_preference_pending_list")
        NetworkConnectivityReceiver.observer(
            "QuickPreferencePendingUploader",
            null
        )
    }

    private class ReconnectObserver : NetworkConnectivityObserver {
        override fun onConnectivityChange(context: Context?, intent: Intent?) {
            if (NetworkUtils.isConnected()) {
                // The work moves to an IO coroutine because uploadPending suspends on the network
                // call and the callback itself is not a suspend function.
                CoroutineScope(Dispatchers.IO).launch {
                    uploadPending()
                }
            }
        }
    }
}
