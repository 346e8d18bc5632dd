/*
 * Deletes the danmaku held in the state through the view model and reports the deletion to
 * analytics, or starts a login when no account is signed in. The caller supplies the chapter,
 * playback percent and optional extra fields for the tracked event.
 */
package danmaku.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel

class DanmakuDeleteAction(
    private val state: MutableState<DanmakuItem?>,
    private val model: DanmakuViewModel,
    private val context: Context,
    private val chapter: Int,
    private val percent: Float,
    private val extras: Map<String, Any?>?,
    private val onComplete: () -> Unit,
    private val onLoginRequired: () -> Unit
) {
    suspend operator fun invoke() {
        // Without a login nothing is deleted, but onComplete still runs after the login call, so
        // the caller's UI closes either way.
        if (!AccountManager.isLogin()) {
            onLoginRequired()
            AccountManager.login(context)
            onComplete()
            return
        }
        // A null state means nothing is deleted or tracked, and onComplete is not called.
        state.value?.let { item ->
            model.deleteDanmaku(context, item)
            onComplete()
            val lastPage = lastPageInfo(OneTrackAnalytics)
            OneTrackAnalytics.track(
                "bullet_delete",
                buildMap {
                    put("bullet_content", item.content)
                    put("from_page", lastPage?.get("from_page"))
                    put("page", "detail")
                    put("item_chapter", chapter.toString())
                    // The percent is truncated, so 42.9 is sent as 42.
                    put("item_percent", percent.toInt())
                    extras?.let { putAll(it) }
                }
            )
        }
    }
}
