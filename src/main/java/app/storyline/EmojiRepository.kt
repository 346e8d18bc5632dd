/*
 * Holds an observable, front-inserted list of expression entities capped at 100, changed only
 * through the api's flows. Adding checks capacity and connectivity first; batch fetching runs each
 * url on its own async task, at most five at once, so one failure does not cancel the others.
 * Deleting removes by id only after the api emits true, and refresh uses the loading and
 * reloadRequested flags before launching a background job.
 */
package app.storyline

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.catch

object EmojiRepository {
    private var api = ExpressionRepository()
    private val scope = CoroutineScope(Dispatchers.Default)
    val expressions = mutableStateListOf<ExpressionEntity>()
    /**
     * Never negative: 97 items gives 3, and 100 or more gives 0.
     */
    val remainingCount get() = (MAX_COUNT - expressions.size).coerceAtLeast(0)

    fun snapshotExpressions(): List<ExpressionEntity> = expressions.toList()

    // ✅ 返回 Pair<是否成功, 错误信息>
    suspend fun addExpression(imgUrl: String, thumbnailUrl: String): Pair<Boolean, String> {
        // Checked before connectivity, so a full list fails without any request.
        if (remainingCount <= 0) return false to "表情数量已达上限"
        if (!NetworkUtils.isConnected()) return false to "网络异常，请稍后再试"
        var success = false
        var error = ""
        api.addExpression(imgUrl, thumbnailUrl, "webp")
            .catch { e ->
                LogUtils.w(e.message.toString())
                error = e.message ?: ""
            }
            .collect { exp -> expressions.add(0, exp); success = true }
        // After a caught failure this returns false with its message, or an empty message if it
        // had none.
        return success to error
    }

    suspend fun fetchExpressions(urls: List<String>) {
        // Without user info, 0 is passed as the user id.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        supervisorScope {
            val d = Dispatchers.IO.limitedParallelism(5)
            urls.map {
                async(d) {
                    kotlin.runCatching {
                        // A null result skips that url without adding anything.
                        val pair = api.computeUploadUrl(userId, it) ?: return@runCatching
                        api.addExpression(pair.first, pair.second, "webp")
                            .catch { }
                            .collect { exp -> expressions.add(0, exp) }
                    }
                }
            }
        }
    }

    suspend fun deleteExpression(exp: Long, context : Context) {
        api.deleteExpression(exp).catch { e ->
            println("deleteExp : error - $e")
            CustomToastUtil.showTop(context, "删除表情失败！$e")
        }.collect { delete ->
            if (delete) {
                CustomToastUtil.showTop(context, "删除表情成功")
                // Removes every entry whose id matches, so duplicates all go.
                expressions.removeIf { exp1 -> exp1.id == exp }
            }
        }
    }

    internal var reloadRequested = false
    internal var loading = false

    fun refresh(force: Boolean = false) {
        // && binds tighter: it returns whenever loading, otherwise when the list is non-empty or a
        // reload was requested, unless force is true.
        if (loading || (expressions.isNotEmpty() || reloadRequested) && !force) return
        loading = true
        scope.launch(block = LoginSyncLambda())
    }

    private const val MAX_COUNT = 100
}
