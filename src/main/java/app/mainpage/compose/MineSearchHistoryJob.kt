/*
 * A suspend function object that runs the view model's history search with the current query text.
 */
package app.mainpage.compose

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.mine.search.MineSearchViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * 搜索历史任务触发器
 * 职责：在协程中触发搜索历史的加载
 */
class MineSearchHistoryJob(
    private val viewModel: MineSearchViewModel,
    private val queryState: MutableState<String>
) : suspend (CoroutineScope) -> List<ShortVideoVO> {

    override suspend fun invoke(scope: CoroutineScope): List<ShortVideoVO> {
        // queryState is read on each invocation, so later query edits apply, and scope is unused.
        return viewModel.searchHistory(queryState.value)
    }
}
