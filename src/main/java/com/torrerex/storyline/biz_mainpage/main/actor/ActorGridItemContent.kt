/*
 * Builds one cell of the actor video grid. It may first trigger paging, then draws the video item
 * with a remembered click handler that opens playback.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 演员栅格单个内容项的内容构建策略：包装原 item 内容并附加预加载和点击处理。
 */
internal class ActorGridItemContent(
    private val items: List<RecommendShortVideoVO>,
    private val model: ActorDetailViewModel,
    private val scope: CoroutineScope,
    private val context: Context,
    private val flag: Boolean
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val video = items[index]
        // Requests more once the cell is among the last three entries of the view model's list,
        // until stateMoreDone is set. For example, with 20 entries loaded, indexes 17 to 19
        // trigger the request.
        if (!model.stateMoreDone && index >= model.videosStateList.size - 3) {
            model.loadMoreDramasByActorId()
        }

        // Keyed on scope, video, index and context, so the handler is rebuilt only when one of
        // them changes, not on every recomposition.
        val onItemClick = remember(scope, video, index, context) {
            ContentClickHandler(
                scope = scope,
                context = context,
                video = video,
                index = index
            )
        }

        ActorVideoItem(
            preItem = video,
            modifier = Modifier.clickable(interactionSource = null, indication = null, onClick = onItemClick),
            itemIndex = index,
            model = model,
            isPlaying = flag
        )
    }
}
