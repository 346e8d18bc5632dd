package drama.detail

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Observer
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import login.LoginSource

class DramaDetailBottomSheetManager {

    /**
     * 关注明星事件：已登录时切换关注状态，未登录时跳转登录
     */
    class FollowActorLambda(
        private val view: ComposeView,
        private val info: ActorInfo,
        private val manager: DramaDetailBottomSheetManager
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            if (AccountManager.isLogin()) {
                // Sends the opposite of the current fan state, so each click toggles following.
                val follow = !info.isFans()
                manager.viewModel.followActor(info, follow, manager.playDetailSource)
            } else {
                val context = view.context
                AccountManager.login(context, loginSource = LoginSource.FOLLOW)
            }
        }
    }

    /**
     * 简介推荐内容点击埋点
     */
    class TrackItemClickLambda(
        private val item: RecommendShortVideoVO,
        private val fromParams: Map<String, Any?>?,
        private val traceId: String,
        private val position: Int
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val params = item.toTrackParams()

            // The position is zero-based, but the tracked position is one-based: the first item,
            // 0, reports 1.
            val newParams = mutableMapOf<String, Any?>(
                "page" to "detail",
                "from_page" to fromParams?.get("from_page"),
                "card_id" to "content_intro_rec",
                "trace_id" to traceId,
                "item_position" to position + 1
            )
            // Item params go in last, so they override these fixed keys on a clash.
            newParams.putAll(params)

            OneTrackAnalytics.track(
                "content_item_click",
                newParams
            )
        }
    }

    //将函数适配为Observer
    class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
        override fun onChanged(value: Any?) {
            function(value)
        }

        /**
         * Adapters wrapping the same function instance are equal, so lookups that use equals treat
         * a fresh wrapper as the one added earlier.
         */
        override fun equals(other: Any?): Boolean {
            return other is ObserverAdapter && function == other.function
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }


}
