/*
 * A suspend function object that runs the view model's collection search with the query text held
 * in queryState.
 */
package app.mainpage.compose

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.mine.search.MineSearchViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * 搜索收藏任务触发器
 * 职责：在协程中触发收藏数据的加载
 */
class MineSearchCollectJob(
    private val viewModel: MineSearchViewModel,
    private val queryState: MutableState<String>
) : suspend (CoroutineScope) -> List<ShortVideoVO> {

    /**
     * queryState is read when this is invoked, so later query edits apply, and the scope argument
     * goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope): List<ShortVideoVO> {
        // Returns whatever searchCollect returns.
        return viewModel.searchCollect(queryState.value)
    }
}
