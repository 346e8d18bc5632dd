/*
 * Keeps app-wide float and sign-in state in Compose state holders and reports task watch time to
 * the server. The getters, setters and the dragTargetX/Y properties all share the same backing
 * state, so composables that read them see each change. recordTaskWatch first drops bad input,
 * then works on the IO scope: it checks the current user and the remote config before sending the
 * request. If the reply is 200 and says today's sign-in is finished, it switches to the main
 * thread to show the easter egg dialog, or marks the dialog as pending when no live activity is
 * available.
 */
package festival

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf

import app.collect.EasterEggDialog
import app.config.RemoteConfigManager

import com.blankj.utilcode.util.ActivityUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.TaskRequest
import com.torrerex.storyline.biz_account.util.AccountManager

import task.api.TaskService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FestivalManager {
    private val signInChecked = mutableStateOf(false)
    /**
     * Drag coordinates start at -1 until a position is saved through the setters or dragTargetX/Y.
     */
    private val dragX = mutableFloatStateOf(-1f)
    private val dragY = mutableFloatStateOf(-1f)
    private val tipShown = mutableStateOf(false)
    private val lastTimeMillis = mutableStateOf(System.currentTimeMillis())
    /**
     * Nothing in this object cancels this scope, so requests launched on it are not tied to any
     * screen's lifetime.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Built on first use from the shared Retrofit instance.
     */
    val api: TaskService by lazy {
        RetrofitClient.retrofit
            .create(TaskService::class.java)
    }
    
    // Getters
    fun getLastTimeMillis() = lastTimeMillis.value
    fun getDragX() = dragX.floatValue
    fun getDragY() = dragY.floatValue
    fun isSignInChecked() = signInChecked.value
    fun isTipShown() = tipShown.value
    
    // Setters
    fun setSignInChecked(value: Boolean) { signInChecked.value = value }
    fun setTipShown(value: Boolean) { tipShown.value = value }
    fun setLastTimeMillis(value: Long) { lastTimeMillis.value = value }
    fun setDragX(value: Float) { dragX.floatValue = value }
    fun setDragY(value: Float) { dragY.floatValue = value }

    /** Where the float last came to rest: the saved drag position that the float screen restores. */
    var dragTargetX: Float
        get() = getDragX()
        set(value) = setDragX(value)
    var dragTargetY: Float
        get() = getDragY()
        set(value) = setDragY(value)

    /**
     * An empty id or a time of 0 or less returns at once without launching anything.
     */
    fun recordTaskWatch(oneId: String, time: Long) {
        if (oneId.isEmpty()) {
            return
        }
        if (time <= 0) {
            return
        }
        scope.launch {
            // Stops quietly if there is no user, if the user is not flagged for watch recording,
            // or if the campus new-user banner config is null.
            val user = AccountManager.getUserInfo() ?: return@launch
            if (!user.isRecordTaskWatch) {
                return@launch
            }
            if (RemoteConfigManager.campusNewUserBannerConfig == null) {
                return@launch
            }
            // Exceptions from building or sending the request are caught here, and with no failure
            // handler they are dropped.
            kotlin.runCatching {
                val request = TaskRequest(user.userId.toString(), oneId, time)
                api.newUserTaskWatch(request)
            }.onSuccess {
                // onSuccess is inline, so the suspending withContext below may run inside it; null
                // data counts as not finished.
                if (it.code == 200) {
                    val data = it.data
                    if (data?.isFinishTodaySingIn == true) {
                        // 签到成功，显示彩蛋弹窗
                        withContext(Dispatchers.Main) {
                            // 尝试获取顶层Activity
                            val topActivity = ActivityUtils.getTopActivity()
                            if (topActivity != null && !topActivity.isFinishing) {
                                // Activity存在且未销毁，显示弹窗
                                EasterEggDialog.showOncePerDay(topActivity)
                            } else {
                                // 新的一天但Activity不存在，记录待显示标记
                                EasterEggDialog.markPendingIfNewDay()
                            }
                        }
                    }
                }
            }
        }
    }
}
