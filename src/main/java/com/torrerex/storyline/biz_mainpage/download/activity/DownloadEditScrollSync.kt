/*
 * Suspend block taking a CoroutineScope, as coroutine effects expect, that pauses or resumes
 * downloads to match the edit mode of the screen state.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.foundation.lazy.LazyListState

import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel

import kotlinx.coroutines.CoroutineScope

import app.mine.state.DownloadActionTarget

class DownloadEditScrollSync(
    private val screenActionState: Any,
    private val listState: LazyListState,
    private val doingViewModel: DownloadManagerDoingViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The state arrives as Any and is cast here, so a value that is not a DownloadActionTarget
        // throws ClassCastException.
        if (!(screenActionState as DownloadActionTarget).isEditingState) {
            // 退出编辑模式时，恢复下载任务
            doingViewModel.resumeByEdit()
        } else {
            // 进入编辑模式时，滚动到顶部并暂停下载
            listState.scrollToItem(index = 0)
            // Runs only after scrollToItem returns, since that call suspends until the list sits
            // at index 0.
            doingViewModel.pauseByEdit()
        }
    }
}
