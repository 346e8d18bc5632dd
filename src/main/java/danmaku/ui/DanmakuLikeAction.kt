/*
 * Toggles the like on the danmaku held in the state through the view model and records the click
 * to analytics, with a login detour when no account is signed in.
 */
package danmaku.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel

class DanmakuLikeAction(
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
        // Without a login the caller is told, a login is started, and the action completes without
        // touching the like.
        if (!AccountManager.isLogin()) {
            onLoginRequired()
            AccountManager.login(context)
            onComplete()
            return
        }
        state.value?.let { item ->
            model.supportDanmaku(context, item.reviewId, !item.liked, item)
            val lastPage = lastPageInfo(OneTrackAnalytics)
            OneTrackAnalytics.track(
                "bullet_like",
                buildMap {
                    put("bullet_content", item.content)
                    // Type "1" is sent when the item was not yet liked and "2" otherwise.
                    put("danmu_click_type", if (!item.liked) "1" else "2")
                    put("from_page", lastPage?.get("from_page"))
                    put("page", "detail")
                    put("item_chapter", chapter.toString())
                    put("item_percent", percent.toInt())
                    extras?.let { putAll(it) }
                }
            )
        }
        // Unlike the delete action, onComplete runs here even when the state holds no item.
        onComplete()
    }
}
